/*
 * Keeps its bytes and a relocation section, which may be null, through ProgBitsSection, and accept
 * reaches visitProgramData.
 */
package velroNo;

/**
 * The .rodata section.
 */
public final class RodataSection extends ProgBitsSection
{
    RodataSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes, RelocationSection relocations)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes, relocations);
    }
}
