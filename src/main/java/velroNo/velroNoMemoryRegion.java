/*
 * Adds a source description to a readable memory with fixed bounds.
 */
package velroNo;

import com.fenreren.microjvm.model.IMemory;

public interface velroNoMemoryRegion extends IMemory, velroNoMemoryRange 
{
    velroNoRegionSource getSource();
}
