package velroNo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Writes the heap dump file as text, one line a record, addresses as 0x and 8 hex digits:
 * <pre>
 * HEAP DUMP
 * CLASS address name super address module address
 * OBJECT address type module address hash n size n
 *   REF name address
 *   FIELD name KIND value
 * PRIMITIVE_ARRAY address type module address hash n size n KIND length n: value ...
 * REFERENCE_ARRAY address type module address hash n size n element address length n: address ...
 * END
 * </pre>
 * A value is decimal; a float or double is written as its number; a boolean as true or false.
 */
public class HeapWriter
{
    /**
     * Null until begin, so begin has to come before any other write.
     */
    private PrintStream out;

    public void begin(OutputStream stream)
    {
        // With autoflush on, each println reaches the stream at once; PrintStream keeps write
        // errors to itself instead of throwing them.
        this.out = new PrintStream(stream, true);
        this.out.println("HEAP DUMP");
    }

    public void writeClass(ModuleInfo module, long address, String name, long superAddress)
    {
        // Example: CLASS 0x00001000 Foo super 0x00000800 module 0x00400000.
        this.out.println("CLASS " + ElfReader.toHex(address) + " " + name + " super " + ElfReader.toHex(superAddress)
            + " module " + ElfReader.toHex(module.getAddress()));
    }

    /**
     * Writes an instance; its fields follow through the returned writer, or none when it is null.
     */
    public ObjectFieldWriter writeObject(ModuleInfo module, long address, int hashcode, int size, String typeName)
    {
        this.out.println("OBJECT " + header(module, address, hashcode, size, typeName));
        // The field writer writes to the same stream, so all fields have to be written before the
        // next record starts.
        return new ObjectFieldWriter()
        {
            @Override
            public void writeReference(String name, long value)
            {
                // Each REF line belongs to the OBJECT line printed before it.
                HeapWriter.this.writeReference(name, value);
            }

            @Override
            public void writeField(String name, long value, PrimitiveKind kind)
            {
                HeapWriter.this.out.println("  FIELD " + name + " " + kind + " " + format(kind, value));
            }
        };
    }

    /**
     * Writes a reference field of the instance written last.
     */
    public void writeReference(String name, long value)
    {
        this.out.println("  REF " + name + " " + ElfReader.toHex(value));
    }

    public void writeReferenceArray(ModuleInfo module, long address, int hashcode, int size, String typeName,
            long elementType, long[] elements)
    {
        StringBuilder line = new StringBuilder("REFERENCE_ARRAY ").append(header(module, address, hashcode, size, typeName))
            .append(" element ").append(ElfReader.toHex(elementType)).append(" length ").append(elements.length).append(':');
        for (long element : elements)
        {
            line.append(' ').append(ElfReader.toHex(element));
        }
        this.out.println(line);
    }

    public void writePrimitiveArray(ModuleInfo module, long address, int hashcode, int size, String typeName,
            PrimitiveKind kind, long[] values)
    {
        StringBuilder line = new StringBuilder("PRIMITIVE_ARRAY ").append(header(module, address, hashcode, size, typeName))
            .append(' ').append(kind).append(" length ").append(values.length).append(':');
        for (long value : values)
        {
            line.append(' ').append(format(kind, value));
        }
        this.out.println(line);
    }

    /**
     * Ends the file.
     * @throws IOException when the file could not be written.
     */
    public void end() throws IOException
    {
        this.out.println("END");
        // A failed write shows only here, since PrintStream swallows the IOException.
        if (this.out.checkError())
        {
            throw new IOException("The heap dump could not be written");
        }
    }

    /**
     * Shared by the OBJECT line and both array lines, so all three start with the same fields.
     */
    private static String header(ModuleInfo module, long address, int hashcode, int size, String typeName)
    {
        return ElfReader.toHex(address) + " " + typeName + " module " + ElfReader.toHex(module.getAddress()) + " hash "
            + hashcode + " size " + size;
    }

    private static String format(PrimitiveKind kind, long value)
    {
        switch (kind)
        {
            // Any nonzero value prints true.
            case BOOLEAN:
                return String.valueOf(value != 0);
            case FLOAT:
                // Only the low 32 bits are float bits: 0x3F800000 prints 1.0.
                return String.valueOf(Float.intBitsToFloat((int) value));
            case DOUBLE:
                // All 64 bits are used: 0x3FF0000000000000 prints 1.0.
                return String.valueOf(Double.longBitsToDouble(value));
            default:
                // Other kinds print as signed decimal; a CHAR prints its code, not the character.
                return String.valueOf(value);
        }
    }
}
