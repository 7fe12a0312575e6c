package velroNo;

/**
 * Relocations, with or without addends, that apply to a target section.
 */
public final class RelocationSection extends Section
{
    /**
     * May stay null; the printer then shows "-".
     */
    ProgBitsSection target;
    Relocation[] entries;

    RelocationSection(char[] name, int type, int flags, Address address, int size, int addressAlign)
    {
        super(name, type, flags, address, size, addressAlign);
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitRelocationTable(this);
    }
}
