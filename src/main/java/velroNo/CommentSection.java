/*
 * Passes every field to ProgBitsSection with no relocation section, so its relocations stay null;
 * it visits as program data.
 */
package velroNo;

/**
 * The .comment section.
 */
public final class CommentSection extends ProgBitsSection
{
    CommentSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entrySize, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, entrySize, bytes);
    }
}
