/*
 * Decorates another HeapWriter: each record method asks the subclass's accept about the record's
 * module and forwards only when it returns true. begin and end always pass through, so the wrapped
 * file is opened and closed even when every module is rejected. A subclass supplies only accept.
 */
package velroNo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes on to the wrapped writer only the classes and objects of the modules it accepts; a
 * skipped instance gives no field writer.
 */
public abstract class FilteringHeapWriter extends HeapWriter
{
    private final HeapWriter writer;

    protected FilteringHeapWriter(HeapWriter writer)
    {
        this.writer = writer;
    }

    /**
     * Called once for each class, object or array record, with that record's module.
     */
    public abstract boolean accept(ModuleInfo module);

    @Override
    public void begin(OutputStream stream)
    {
        this.writer.begin(stream);
    }

    @Override
    public void writeClass(ModuleInfo module, long address, String name, long superAddress)
    {
        if (accept(module))
        {
            this.writer.writeClass(module, address, name, superAddress);
        }
    }

    @Override
    public ObjectFieldWriter writeObject(ModuleInfo module, long address, int hashcode, int size, String typeName)
    {
        // A rejected object yields null, which callers take as no fields to write; on acceptance
        // the wrapped writer's field writer is returned as is, so fields are written straight to
        // it.
        return accept(module) ? this.writer.writeObject(module, address, hashcode, size, typeName) : null;
    }

    @Override
    public void writeReferenceArray(ModuleInfo module, long address, int hashcode, int size, String typeName,
            long elementType, long[] elements)
    {
        if (accept(module))
        {
            this.writer.writeReferenceArray(module, address, hashcode, size, typeName, elementType, elements);
        }
    }

    @Override
    public void writePrimitiveArray(ModuleInfo module, long address, int hashcode, int size, String typeName,
            PrimitiveKind kind, long[] values)
    {
        if (accept(module))
        {
            this.writer.writePrimitiveArray(module, address, hashcode, size, typeName, kind, values);
        }
    }

    @Override
    public void end() throws IOException
    {
        this.writer.end();
    }
}
