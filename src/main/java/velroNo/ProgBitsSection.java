package velroNo;

/**
 * A section of program data, whose contents are the bytes that the file holds for it.
 */
public class ProgBitsSection extends ElfDataSection
{
    final int entrySize;
    final RelocationSection relocations;

    ProgBitsSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes)
    {
        // Without relocations, the field is null.
        this(name, type, flags, address, size, addressAlign, entrySize, bytes, null);
    }

    ProgBitsSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes,
            RelocationSection relocations)
    {
        super(name, type, flags, address, size, addressAlign, bytes);
        this.entrySize = entrySize;
        this.relocations = relocations;
    }

    /**
     * The section's contents.
     */
    public final byte[] getBytes()
    {
        // Returns the array itself, not a copy; callers must not change it.
        return this.bytes;
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitProgramData(this);
    }
}
