package velroNo;

/**
 * Writes the fields of the object that the heap writer has just written.
 */
public interface ObjectFieldWriter
{
    /**
     * The value is an address and is written in hex.
     */
    void writeReference(String name, long value);

    /**
     * A float or double value is given as its raw bits.
     */
    void writeField(String name, long value, PrimitiveKind kind);
}
