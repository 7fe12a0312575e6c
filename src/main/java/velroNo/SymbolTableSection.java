package velroNo;

/**
 * A symbol table; the reader fills its symbols, named from its string table.
 */
public final class SymbolTableSection extends Section
{
    Symbol[] symbols;
    StringTableSection stringTable;

    SymbolTableSection(char[] name, int type, int flags, Address address, int size, int addressAlign)
    {
        super(name, type, flags, address, size, addressAlign);
    }

    /**
     * Symbols is null until it is filled, and an index out of range throws.
     */
    public Symbol getSymbol(int index)
    {
        return this.symbols[index];
    }

    public Symbol[] getSymbols()
    {
        return this.symbols;
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitSymbolTable(this);
    }
}
