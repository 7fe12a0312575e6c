/*
 * Hands its bytes and a relocation section, possibly null, to ProgBitsSection; it adds no members
 * and visits as program data.
 */
package velroNo;

/**
 * The .init section.
 */
public final class InitSection extends ProgBitsSection
{
    InitSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes, RelocationSection relocations)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes, relocations);
    }
}
