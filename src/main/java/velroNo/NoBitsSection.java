package velroNo;

/**
 * A section that occupies memory but no file bytes.
 */
public final class NoBitsSection extends ElfDataSection
{
    NoBitsSection(char[] name, int type, int flags, Address address, int size, int addressAlign)
    {
        // Bytes are null because the file holds none for this section.
        super(name, type, flags, address, size, addressAlign, null);
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitNoBits(this);
    }
}
