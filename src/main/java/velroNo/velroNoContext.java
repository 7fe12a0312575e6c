/*
 * Bundles the file, world and linker given at construction with a memory that callers assign
 * afterwards. The memory must be set before isReadable is called.
 */
package velroNo;

import com.fenreren.microjvm.model.MemoryException;
import com.fenreren.soar.world.ISoarWorld;
import com.fenreren.soar.world.linked.ISoarWorldLinker;

import java.io.File;

public final class velroNoContext
{
    public File file;
    public ISoarWorld world;
    public ISoarWorldLinker linker;
    public velroNoMemory memory;
    
    public velroNoContext(File f, ISoarWorld w, ISoarWorldLinker l)
    {
        this.file = f;
        this.world = w;
        this.linker = l;
    }
    
    /**
     * Reads one byte and discards it; a MemoryException makes the answer false, and any other
     * exception propagates.
     */
    public final boolean isReadable(long at)
    {
        try
        {
            this.memory.readByte(at);
        }
        catch (MemoryException e)
        {
            return false;
        }
        return true;
    }
}
