/*
 * Keeps its bytes and a relocation section, which may be null, through ProgBitsSection; it visits
 * as program data.
 */
package velroNo;

/**
 * The .got section.
 */
public final class GotSection extends ProgBitsSection
{
    GotSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes, RelocationSection relocations)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes, relocations);
    }
}
