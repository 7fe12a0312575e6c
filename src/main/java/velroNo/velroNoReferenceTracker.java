/*
 * Wraps a heap writer to find ids that are referenced but never written as records. Each record
 * write marks its id visited and clears it from the pending set, and each reference to an id not
 * yet visited adds it to the pending set. end reports every id still pending, except 0, through
 * onUnreferenced and then finishes the underlying writer. Because a later record write clears a
 * pending id, references may come before or after the records they name.
 */
package velroNo;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public abstract class velroNoReferenceTracker extends HeapWriter
{
    private static void checkNonNegative(long address)
    {
        if (address < 0)
            throw new AssertionError();
    }
    
    /**
     * A set, so an id referenced many times is reported at most once; reports follow hash-set
     * iteration order, not the order of the references.
     */
    private Set<Long> pendingIds = new HashSet<Long>();
    private final Set<Long> visitedIds = new HashSet<Long>();
    
    @Override
    public final ObjectFieldWriter writeObject(ModuleInfo module, long recordId, int hashcode, int size, String typeName)
    {
        checkNonNegative(recordId);
        this.pendingIds.remove(recordId);
        this.visitedIds.add(recordId);
        return super.writeObject(module, recordId, hashcode, size, typeName);
    }        

    @Override
    public final void writePrimitiveArray(ModuleInfo module, long recordId, int hashcode, int size, String typeName,
            PrimitiveKind kind, long[] values)
    {
        checkNonNegative(recordId);
        this.pendingIds.remove(recordId);
        this.visitedIds.add(recordId);
        super.writePrimitiveArray(module, recordId, hashcode, size, typeName, kind, values);
    }

    @Override
    public final void writeReference(String name, long recordId)
    {
        // A referenced id is pending only if no record with that id has been visited yet; a later
        // visit still removes it.
        if (!this.visitedIds.contains(recordId))
            this.pendingIds.add(recordId);
        super.writeReference(name, recordId);
    }

    @Override
    public final void writeReferenceArray(ModuleInfo module, long id, int hashcode, int size, String typeName, long elementType, long[] elements)
    {
        checkNonNegative(id);
        this.pendingIds.remove(id);
        this.visitedIds.add(id);
        // Elements are handled like single references: elements {3, 3, 5}, with 5 already visited,
        // leave only 3 pending.
        for (long l : elements)
        {
            if (this.visitedIds.contains(l))
                continue;
            checkNonNegative(l);
            this.pendingIds.add(l);
        }
        super.writeReferenceArray(module, id, hashcode, size, typeName, elementType, elements);
    }

    @Override
    public final void end() throws IOException
    {
        for (Long id : this.pendingIds)
        {
            if (id == 0L)
                continue;
            checkNonNegative(id);
            onUnreferenced(id);
        }
        super.end();
    }
    
    // Called for each referenced id whose record was never visited.
    protected abstract void onUnreferenced(Long id);
}
