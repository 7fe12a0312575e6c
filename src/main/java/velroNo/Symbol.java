package velroNo;

/**
 * A symbol of a symbol table. Its section is null where the section index names none (0 or the
 * reserved 0xffxx range); the index is then kept.
 */
public final class Symbol extends velroNoElement
{
    private final char[] name;
    private final Address value;
    final int size;
    final int info;
    final int other;
    final Section section;
    final int sectionIndex;

    Symbol(char[] name, int value, int size, int info, int other, int sectionIndex)
    {
        // No section object is given, so the raw index is kept for printing.
        this(name, value, size, info, other, null, sectionIndex);
    }

    Symbol(char[] name, int value, int size, int info, int other, Section section)
    {
        // With a section, the index is -1; printers test section for null, not the index.
        this(name, value, size, info, other, section, -1);
    }

    private Symbol(char[] name, int value, int size, int info, int other, Section section, int sectionIndex)
    {
        this.name = name;
        this.value = new Address(value);
        this.size = size;
        this.info = info;
        this.other = other;
        this.section = section;
        this.sectionIndex = sectionIndex;
    }

    public char[] getName()
    {
        return this.name;
    }

    /**
     * The value, whose long value is unsigned.
     */
    public Address getValue()
    {
        return this.value;
    }

    /**
     * The end is computed as unsigned in a long, just as Section.getRange does.
     */
    public velroNoMemoryRange getRange()
    {
        long start = this.value.longValue();
        return new velroNoAddressRange(start, start + (this.size & 0xFFFFFFFFL));
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitSymbol(this);
    }
}
