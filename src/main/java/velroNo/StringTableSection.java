/*
 * Decodes names from the kept table bytes, one byte per char through ISO-8859-1, and interns them
 * so that equal names share one array.
 */
package velroNo;

import java.nio.charset.StandardCharsets;

/**
 * A table of NUL-terminated names.
 */
public final class StringTableSection extends ElfDataSection
{
    StringTableSection(char[] name, int type, int flags, Address address, int size, int addressAlign, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, bytes);
    }

    /**
     * The name at the offset, interned in the pool.
     */
    public char[] getString(NamePool pool, int offset)
    {
        int end = offset;
        // For bytes "\0.text\0", offset 1 gives ".text" and offset 0 an empty name; with no zero
        // after offset the scan throws ArrayIndexOutOfBoundsException.
        while (this.bytes[end] != 0)
        {
            end++;
        }
        return pool.intern(new String(this.bytes, offset, end - offset, StandardCharsets.ISO_8859_1));
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitStringTable(this);
    }
}
