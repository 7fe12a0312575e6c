/*
 * Wraps an int as a Number whose long, float and double views all read the bits as unsigned, and
 * whose text comes from ElfReader.toHex.
 */
package velroNo;

/**
 * A 32-bit address; its long value is unsigned.
 */
public final class Address extends Number
{
    private final int value;

    public Address(int value)
    {
        this.value = value;
    }

    @Override
    public int intValue()
    {
        return this.value;
    }

    @Override
    public long longValue()
    {
        // The mask stops the sign from spreading: value -1 gives 4294967295 here, while intValue
        // still gives -1.
        return this.value & 0xFFFFFFFFL;
    }

    @Override
    public float floatValue()
    {
        return longValue();
    }

    @Override
    public double doubleValue()
    {
        return longValue();
    }

    @Override
    public String toString()
    {
        return ElfReader.toHex(this.value);
    }
}
