/*
 * Adds no members; it takes no relocation section, so relocations is null, and accept reaches
 * visitProgramData.
 */
package velroNo;

/**
 * The .ctors section.
 */
public final class CtorsSection extends ProgBitsSection
{
    CtorsSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes);
    }
}
