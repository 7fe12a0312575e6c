package velroNo;

/**
 * A section of an ELF file. The loadable segment and the group that hold it are set by the reader.
 */
public abstract class Section extends velroNoElement
{
    /**
     * Compared by reference with the pooled names in SectionNames.
     */
    private final char[] name;
    private final int type;
    private final int flags;
    private final Address address;
    final int size;
    final int addressAlign;
    Segment segment;
    GroupSection group;

    Section(char[] name, int type, int flags, Address address, int size, int addressAlign)
    {
        this.name = name;
        this.type = type;
        this.flags = flags;
        this.address = address;
        this.size = size;
        this.addressAlign = addressAlign;
    }

    public final char[] getName()
    {
        return this.name;
    }

    /**
     * The section type, e.g. 1 for PROGBITS.
     */
    public final int getType()
    {
        return this.type;
    }

    /**
     * The section flags, e.g. 2 for allocated.
     */
    public final int getFlags()
    {
        return this.flags;
    }

    /**
     * The addresses that the section occupies in memory.
     */
    public final velroNoMemoryRange getRange()
    {
        // Both start and size are read unsigned and added in a long, so the sum never wraps:
        // 0xFFFFFF00 plus 0x200 gives 0x100000100.
        long start = this.address.longValue();
        return new velroNoAddressRange(start, start + (this.size & 0xFFFFFFFFL));
    }
}
