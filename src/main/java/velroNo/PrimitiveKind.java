package velroNo;

/**
 * The kinds of primitive fields and array elements.
 */
public enum PrimitiveKind
{
    /**
     * The constant names are written as they are, as KIND in the dump.
     */
    BOOLEAN, BYTE, SHORT, CHAR, INT, LONG, FLOAT, DOUBLE
}
