package velroNo;

/**
 * A relocation at an offset of the target section, of a type, against a symbol.
 */
public class Relocation extends velroNoElement
{
    final int offset;
    final Symbol symbol;
    final int type;

    Relocation(int offset, Symbol symbol, int type)
    {
        this.offset = offset;
        this.symbol = symbol;
        this.type = type;
    }

    /**
     * The symbol index, the high 24 bits of the info word.
     */
    static int symbolIndexOf(int info)
    {
        // The unsigned shift keeps the top bit out of the sign: info 0x00001203 gives index 0x12
        // (18).
        return info >>> 8;
    }

    /**
     * The relocation type, the low 8 bits of the info word.
     */
    static int typeOf(int info)
    {
        // Info 0x00001203 gives type 3.
        return info & 0xFF;
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitRelocation(this);
    }
}
