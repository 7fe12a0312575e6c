/*
 * Passes its bytes and a relocation section, possibly null, to ProgBitsSection; it adds nothing
 * and visits as program data.
 */
package velroNo;

/**
 * The .dtors section.
 */
public final class DtorsSection extends ProgBitsSection
{
    DtorsSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes, RelocationSection relocations)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes, relocations);
    }
}
