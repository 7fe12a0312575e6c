/*
 * Adds nothing to ProgBitsSection and takes no relocation section, so its relocations are null.
 */
package velroNo;

/**
 * The .fini section.
 */
public final class FiniSection extends ProgBitsSection
{
    FiniSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes);
    }
}
