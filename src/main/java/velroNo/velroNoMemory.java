/*
 * Models a sparse address space as a list of non-overlapping regions kept sorted by start address,
 * and answers each typed read by finding the containing region with a binary search and delegating
 * to it. addRegion rejects overlaps and re-sorts, and findRegion, coalesce and removeRange all
 * depend on that sorted, disjoint order. coalesce merges touching regions into single byte-backed
 * regions. removeRange first coalesces, then replaces each region that meets the range with slices
 * of its parts outside it. A multi-byte read is located by its first address only, so the chosen
 * region must hold the remaining bytes too.
 */
package velroNo;

import com.fenreren.microjvm.model.IMemory;
import com.fenreren.microjvm.model.SegmentationFaultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class velroNoMemory implements IMemory
{
    /**
     * Sorted by start and pairwise disjoint; coalesce and removeRange replace it with a new list
     * rather than editing it in place.
     */
    private List<velroNoMemoryRegion> regions = new ArrayList<velroNoMemoryRegion>();
    private final velroNoRegionComparator comparator = new velroNoRegionComparator();
    private final boolean bigEndian;
    
    public velroNoMemory(boolean bigEndian)
    {
        this.bigEndian = bigEndian;
    }
    
    /**
     * The new memory gets its own list holding the same region objects, so adding regions to one
     * memory leaves the other's list unchanged.
     */
    public velroNoMemory(velroNoMemory copy)
    {
        this(copy.bigEndian);
        this.regions.addAll(copy.regions);
    }
    
    public final void addAllFrom(velroNoMemory source) throws IOException
    {
        // A differing byte order throws AssertionError before anything is added. Each region then
        // goes through addRegion, so an overlap throws IOException after the earlier regions of
        // source have already been added.
        if (source.bigEndian != this.bigEndian)
            throw new AssertionError();
        for (velroNoMemoryRegion region : source.regions)
            addRegion(region);
    }
    
    public final boolean isBigEndian()
    {
        return this.bigEndian;
    }
    
    public final void addRegion(velroNoMemoryRegion region) throws IOException
    {
        // A region whose start equals its end holds no bytes and is dropped silently, before the
        // bounds checks run.
        if (region.getStart() == region.getEnd())
            return; // Empty region; nothing to add
        ElfReader.checkNonNegative(region.getStart());
        ElfReader.checkNonNegative(region.getEnd());
        for (velroNoMemoryRegion mr : this.regions)
        {
            // Two half-open ranges overlap exactly when one contains the other's start. With an
            // existing [0x100,0x200), a new [0x1F0,0x210) fails the first test and [0x80,0x110)
            // fails the second, while [0x200,0x210) only touches and is accepted.
            if (velroNoRegionSlice.containsAddress(mr, region.getStart()) || velroNoRegionSlice.containsAddress(region, mr.getStart()))
                throw new IOException(
                                      "\n\tMemory overlap"
                                      + "\n\tmemory["+ region.getStart() + "," + region.getEnd() + "[: " + region.getSource().getDescription()
                                      + "\n\tmemory[" + mr.getStart()+ "," + mr.getEnd() + "[" + ": " + mr.getSource().getDescription()
                                      + "\n");       
        }
        this.regions.add(region);
        // Re-sorting after each insertion keeps the list in the order that findRegion's binary
        // search needs.
        Collections.sort(this.regions, this.comparator);
    }
    
    /**
     * This method relies on the the underlying storage being sorted (as done in {@link #addRegion(velroNoMemoryRegion)}). 
     * It combines the regions to make a minimal number of regions (without changing the contents of the byte arrays,
     * of course).
     */
    public final void coalesce()
    {
        // Walks the sorted regions once and collects each run in which every start equals the
        // previous end. For [0,4), [4,8) and [10,12), the first two form a run with prevLength 8
        // and are merged into one byte region [0,8), while [10,12) is kept as the same object. A
        // region with no touching neighbour is never copied.
        List<velroNoMemoryRegion> nascent = new ArrayList<velroNoMemoryRegion>();
        velroNoMemoryRegion prev = null;
        int prevLength = 0;
        List<velroNoMemoryRegion> touchingRegions = new ArrayList<velroNoMemoryRegion>();
        for (velroNoMemoryRegion r : this.regions)
        {
            if (null != prev)
            {
                if (r.getStart() == prev.getEnd())
                {
                    // The first touch of a run also pulls in prev, so the run's length starts from
                    // prev's size.
                    if (touchingRegions.isEmpty())
                    {
                        prevLength = prev.getSize();
                        touchingRegions.add(prev);
                    }
                    prevLength += r.getSize();
                    touchingRegions.add(r);
                }
                else // Disjoint section
                {
                    // A gap closes the current run, which ends at prev; a lone prev passes through
                    // unchanged.
                    if (!touchingRegions.isEmpty())
                    {
                        velroNoMemoryRegion mr = mergeRegions(touchingRegions, prevLength, this.bigEndian);
                        nascent.add(mr);
                        touchingRegions.clear();
                    }
                    else
                    {
                        nascent.add(prev);
                    }
                }
            }
            prev = r;
        }
        // No gap follows the last region or run, so it is added here; an empty list leaves nascent
        // empty.
        if (touchingRegions.isEmpty())
        {
            if (null != prev)
                nascent.add(prev);
        }
        else
            nascent.add(mergeRegions(touchingRegions, prevLength, this.bigEndian));
        this.regions = nascent;
    }
    
    private static velroNoMemoryRegion mergeRegions(List<velroNoMemoryRegion> touchingRegions, int mergedRegionSize, boolean bigEndian)
    {
        // mergedRegionSize must equal the sum of the regions' sizes. The regions are copied in
        // list order, each placed right after the previous one, so because they touch, an offset
        // in the array is simply the address minus the first start.
        byte[] mergedBytes = new byte[mergedRegionSize];
        int copyStart = 0;
        StringBuilder buffer = new StringBuilder();
        for (velroNoMemoryRegion region : touchingRegions)
        {
            int size = region.getSize();
            region.readBytes(region.getStart(), size, mergedBytes, copyStart);
            copyStart += size;
            if (buffer.length() > 0)
                buffer.append(" + ");
            buffer.append(region.getSource().getDescription());
        }
        // The merged region starts at the first region's start, and its description joins the
        // parts' descriptions with " + ".
        velroNoByteRegion mr = new velroNoByteRegion(new velroNoMergedSource(buffer), touchingRegions.get(0).getStart(), mergedBytes, bigEndian);
        return mr;
    }
    /**
     * Returns the region that contains this address (if one exists) or throws a SegmentationFaultException 
     * (if no such region exists). 
     * @param address the address in question
     */
    private velroNoMemoryRegion findRegion(long address)
    {
        ElfReader.checkNonNegative(address);
        int low = 0;
        int high = this.regions.size() - 1;
        
        // Because the regions are disjoint and sorted, at most one can hold the address. With
        // [0,0x10) and [0x20,0x30), address 0x18 moves low past index 0, then high below index 1,
        // and the loop ends in a SegmentationFaultException.
        while (low <= high) {
            // Unsigned shift avoids overflow of (low + high)
            int mid = (low + high) >>> 1;
            velroNoMemoryRegion midVal = this.regions.get(mid);

            if (midVal.getStart() > address)
                high = mid - 1;
            else if (midVal.getEnd() <= address)
                low = mid + 1;
            else
                return midVal;
        }
        throw new SegmentationFaultException(address);
    }

    @Override
    public int readInt(long address)
    {
        velroNoMemoryRegion mr = findRegion(address);
        return mr.readInt(address);
    }

    @Override
    public long readLong(long address)
    {
        velroNoMemoryRegion mr = findRegion(address);
        return mr.readLong(address);
    }

    @Override
    public byte readByte(long address)
    {
        velroNoMemoryRegion mr = findRegion(address);
        return mr.readByte(address);
    }

    @Override
    public char readChar(long address)
    {
        velroNoMemoryRegion mr = findRegion(address);
        return mr.readChar(address);
    }

    @Override
    public short readShort(long address)
    {
        velroNoMemoryRegion mr = findRegion(address);
        return mr.readShort(address);
    }

    @Override
    public float readFloat(long address)
    {
        velroNoMemoryRegion mr = findRegion(address);
        return mr.readFloat(address);
    }

    @Override
    public double readDouble(long address)
    {
        velroNoMemoryRegion mr = findRegion(address);
        return mr.readDouble(address);
    }

    @Override
    public long readPointer(long address)
    {
        velroNoMemoryRegion mr = findRegion(address);
        return mr.readPointer(address);
    }

    @Override
    public void readBytes(long start, int length, byte[] outputBuffer, int outputOffset)
    {
        // Only the region holding start is located, so the requested length must fit inside that
        // region, and its own bounds check reports any overrun.
        velroNoMemoryRegion mr = findRegion(start);
        mr.readBytes(start, length, outputBuffer, outputOffset);
    }    
    
    @Override
    public String toString()
    {
        // Lists each region's bounds as [0xstart:0xend] in sorted order, with the end exclusive.
        StringBuilder buffer = new StringBuilder();
        
        for (velroNoMemoryRegion mr : this.regions)
        {
            buffer.append('[').append("0x").append(Long.toHexString(mr.getStart())).append(":")
                    .append("0x").append(Long.toHexString(mr.getEnd())).append(']');
        }
        return buffer.toString();
    }

    public final void removeRange(long eradicateStart, long eradicateEnd)
    {
        // Simplify this critical loop
        coalesce();
        
        // Regions wholly before eradicateStart are kept, regions inside the range are dropped, and
        // a region holding either bound is cut into slices of its outside parts. With [0,0x10),
        // [0x20,0x30) and [0x40,0x50) and the range [0x8,0x44), the result is [0,0x8) and
        // [0x44,0x50).
        List<velroNoMemoryRegion> nascent = new ArrayList<velroNoMemoryRegion>();
        List<velroNoMemoryRegion> currentSet = this.regions;
        boolean mayAdd = true;
        for (int i = 0, size = currentSet.size(); i < size; i++)
        {
            velroNoMemoryRegion occ = currentSet.get(i);

            // A region that starts after the start bound, even past a gap, lies inside the range
            // until one starts past the end bound, even when the end bound is in a gap
            if (occ.getStart() > eradicateStart)
                mayAdd = occ.getStart() > eradicateEnd;

            // The byte at eradicateStart is removed and the one at eradicateEnd is kept, so the
            // removed range is half-open. When both bounds fall in one region, up to two slices
            // are left around the hole.
            if (velroNoRegionSlice.containsAddress(occ, eradicateStart))
            {
                mayAdd = false;
                addSlice(nascent, occ, occ.getStart(), eradicateStart);
                if (velroNoRegionSlice.containsAddress(occ, eradicateEnd))
                {
                    mayAdd = true;
                    addSlice(nascent, occ,eradicateEnd, occ.getEnd());
                }
            }
            else if (velroNoRegionSlice.containsAddress(occ, eradicateEnd))
            {
                // A region that holds only the end bound starts after eradicateStart but not after
                // eradicateEnd, so the check above has already cleared mayAdd.
                assert mayAdd == false;
                mayAdd = true;
                addSlice(nascent, occ, eradicateEnd, occ.getEnd());
            }
            else if (mayAdd)
            {
                nascent.add(occ);
            }            
        }
        
        this.regions = nascent;
    }
    
    /**
     * Each slice references its original region, so reads from the slice still reach the original
     * bytes.
     */
    private static void addSlice(List<velroNoMemoryRegion> modifiableRegions, velroNoMemoryRegion originalRegion, long start, long end)
    {
        // Eliminate regions of zero length
        if (start == end)
            return;
        modifiableRegions.add(new velroNoRegionSlice(originalRegion, start, end));
    }
}
