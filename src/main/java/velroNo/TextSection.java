/*
 * Hands its bytes and its relocation section, which may be null, to ProgBitsSection; it adds
 * nothing and visits as program data.
 */
package velroNo;

/**
 * The .text section.
 */
public final class TextSection extends ProgBitsSection
{
    TextSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes, RelocationSection relocations)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes, relocations);
    }
}
