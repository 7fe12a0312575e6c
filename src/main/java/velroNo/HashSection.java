/*
 * Keeps the symbol hash table as undecoded bytes; accept routes it to visitHashTable, so visitors
 * can tell it from other data sections.
 */
package velroNo;

/**
 * A symbol hash table.
 */
public final class HashSection extends ElfDataSection
{
    HashSection(char[] name, int type, int flags, Address address, int size, int addressAlign, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, bytes);
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitHashTable(this);
    }
}
