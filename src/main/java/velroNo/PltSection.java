/*
 * Adds nothing to ProgBitsSection; with no relocation section given, its relocations stay null.
 */
package velroNo;

/**
 * The .plt section.
 */
public final class PltSection extends ProgBitsSection
{
    PltSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes);
    }
}
