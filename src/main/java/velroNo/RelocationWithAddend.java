package velroNo;

/**
 * A relocation that carries its addend.
 */
public final class RelocationWithAddend extends Relocation
{
    /**
     * Signed, so it prints as a decimal that may be negative.
     */
    final int addend;

    RelocationWithAddend(int offset, Symbol symbol, int type, int addend)
    {
        super(offset, symbol, type);
        this.addend = addend;
    }
}
