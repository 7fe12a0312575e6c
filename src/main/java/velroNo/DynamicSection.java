/*
 * Keeps the dynamic table as raw bytes with no parsed entries; accept routes it to
 * visitDynamicTable, so visitors can tell it from other data.
 */
package velroNo;

/**
 * The dynamic linking table.
 */
public final class DynamicSection extends ElfDataSection
{
    DynamicSection(char[] name, int type, int flags, Address address, int size, int addressAlign, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, bytes);
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitDynamicTable(this);
    }
}
