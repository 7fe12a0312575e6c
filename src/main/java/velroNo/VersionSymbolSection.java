/*
 * Keeps the symbol version table as raw bytes with no entry count of its own, unlike the
 * version-needs section, and visits through visitVersionSymbols.
 */
package velroNo;

/**
 * The version of each dynamic symbol.
 */
public final class VersionSymbolSection extends ElfVersionSection
{
    VersionSymbolSection(char[] name, int type, int flags, Address address, int size, int addressAlign, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, bytes);
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitVersionSymbols(this);
    }
}
