/*
 * Builds the char[] for each standard section name once per pool, so a name read through the same
 * pool can be matched with == against these fields.
 */
package velroNo;

/**
 * The standard section names, interned in a pool, for comparison by reference.
 */
final class SectionNames
{
    final char[] sectionNameTable;
    final char[] text;
    final char[] data;
    final char[] rodata;
    final char[] init;
    final char[] fini;
    final char[] got;
    final char[] plt;
    final char[] ctors;
    final char[] dtors;
    final char[] comment;

    /**
     * The pool must be the one used for the file's names; a different pool yields equal text in
     * distinct arrays, and reference checks then fail.
     */
    SectionNames(NamePool pool)
    {
        this.sectionNameTable = pool.intern(".shstrtab");
        this.text = pool.intern(".text");
        this.data = pool.intern(".data");
        this.rodata = pool.intern(".rodata");
        this.init = pool.intern(".init");
        this.fini = pool.intern(".fini");
        this.got = pool.intern(".got");
        this.plt = pool.intern(".plt");
        this.ctors = pool.intern(".ctors");
        this.dtors = pool.intern(".dtors");
        this.comment = pool.intern(".comment");
    }
}
