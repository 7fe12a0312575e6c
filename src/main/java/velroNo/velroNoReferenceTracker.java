package velroNo;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks ids that are referenced but never visited, and reports each through onUnreferenced when
 * the dump finishes.
 */
public abstract class velroNoReferenceTracker extends HeapWriter
{
    private static void checkNonNegative(long address)
    {
        if (address < 0)
            throw new AssertionError();
    }
    
    private Set pendingIds = new HashSet();
    private final Set visitedIds = new HashSet();
    
    @Override
    public final ObjectFieldWriter visitRecord(ModuleInfo parent, long recordId, int tag, int positionInParent, String nodeName)
    {
        checkNonNegative(recordId);
        // A record visited after it was referenced is no longer pending, so it is removed here and
        // never reported.
        this.pendingIds.remove(recordId);
        this.visitedIds.add(recordId);
        return super.visitRecord(parent,  recordId,  tag,  positionInParent,  nodeName);
    }        

    @Override
    public final void visitFields(ModuleInfo parent, long recordId, int classId, int positionInParent, String nodeName,
            PrimitiveKind kind, long[] values)
    {
        checkNonNegative(recordId);
        this.pendingIds.remove(recordId);
        this.visitedIds.add(recordId);
        super.visitFields(parent,  recordId,  classId,  positionInParent,  nodeName, kind, values);
    }

    @Override
    public final void visitStringRecord(String s, long recordId)
    {
        // A string id is pending only if no record with that id has been visited yet; a later
        // visit still removes it.
        if (!this.visitedIds.contains(recordId))
            this.pendingIds.add(recordId);
        super.visitStringRecord(s, recordId);
    }

    @Override
    public final void visitReferences(ModuleInfo parent, long id, int tag, int offset, String rootName, long rootId, long[] stack)
    {
        checkNonNegative(id);
        this.pendingIds.remove(id);
        this.visitedIds.add(id);
        for (long l : stack)
        {
            // Ids already visited are skipped before the sign check, so only unvisited references
            // must be non-negative.
            if (this.visitedIds.contains(l))
                continue;
            checkNonNegative(l);
            this.pendingIds.add(l);
        }
        super.visitReferences(parent, id, tag, offset, rootName, rootId, stack);
    }

    @Override
    public final void finish() throws IOException
    {
        for (Long id : (Set<Long>) this.pendingIds)
        {
            // Id 0 is never reported, since a zero reference is not treated as a missing record.
            if (id == 0L)
                continue;
            checkNonNegative(id);
            onUnreferenced(id);
        }
        // Reporting happens before the superclass finishes, so subclasses can still emit output.
        super.finish();
    }
    
    // Called for each referenced id whose record was never visited.
    protected abstract void onUnreferenced(Long id);
}
