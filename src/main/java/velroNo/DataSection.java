/*
 * Keeps its bytes and the given relocation section, which may be null, through ProgBitsSection,
 * and visits as program data.
 */
package velroNo;

/**
 * The .data section.
 */
public final class DataSection extends ProgBitsSection
{
    DataSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes, RelocationSection relocations)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes, relocations);
    }
}
