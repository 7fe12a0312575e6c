package velroNo;

/**
 * A group of sections, named by its signature symbol.
 */
public final class GroupSection extends Section
{
    /**
     * Signature and members are left null by the constructor; printing needs members set.
     */
    Symbol signature;
    Section[] members;

    GroupSection(char[] name, int type, int flags, Address address, int size, int addressAlign)
    {
        super(name, type, flags, address, size, addressAlign);
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitGroup(this);
    }
}
