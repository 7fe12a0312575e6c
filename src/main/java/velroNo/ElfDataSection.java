package velroNo;

/**
 * A section whose contents are kept as bytes (null for one that has none in the file).
 */
public abstract class ElfDataSection extends Section
{
    /**
     * The array itself, not a copy; null for a no-bits section.
     */
    final byte[] bytes;

    ElfDataSection(char[] name, int type, int flags, Address address, int size, int addressAlign, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign);
        this.bytes = bytes;
    }
}
