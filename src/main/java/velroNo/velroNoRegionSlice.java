/*
 * Exposes the sub-range [start, end) of a backing region under its own bounds, while every read
 * and the source description go to the backing region. Addresses pass through unchanged, so the
 * backing region maps them to its own offsets.
 */
package velroNo;

/**
 * A portion of another memory region. This class is immutable; all reads are
 * delegated to the backing region.
 */
public class velroNoRegionSlice implements velroNoMemoryRegion
{
    private final velroNoMemoryRegion backing;
    private final long start;
    private final long end;
    
    public velroNoRegionSlice(velroNoMemoryRegion backing, long start, long end)
    {
        this.backing = backing;
        ElfReader.checkNonNegative(start);
        ElfReader.checkNonNegative(end);
        // When assertions are enabled, the slice must be non-empty and both its first and last
        // byte must lie inside the backing region.
        assert(containsAddress(backing, start));
        assert(end > start);
        assert(containsAddress(backing, end - 1));
        this.start = start;
        this.end = end;
    }
    
    @Override
    public final velroNoRegionSource getSource()
    {
        return this.backing.getSource();
    }

    @Override
    public byte readByte(long address)
    {
        return this.backing.readByte(address);
    }

    @Override
    public void readBytes(long start, int length, byte[] outputBuffer, int outputOffset)
    {
        this.backing.readBytes(start, length, outputBuffer, outputOffset);
    }

    @Override
    public char readChar(long address)
    {
        return this.backing.readChar(address);
    }

    @Override
    public double readDouble(long address)
    {
        return this.backing.readDouble(address);
    }

    @Override
    public float readFloat(long address)
    {
        return this.backing.readFloat(address);
    }

    @Override
    public int readInt(long address)
    {
        return this.backing.readInt(address);
    }

    @Override
    public long readLong(long address)
    {
        return this.backing.readLong(address);
    }

    @Override
    public long readPointer(long address)
    {
        return this.backing.readPointer(address);
    }

    @Override
    public short readShort(long address)
    {
        return this.backing.readShort(address);
    }
    @Override
    public final long getStart()
    {
        return this.start;
    }
    @Override
    public final long getEnd()
    {
        return this.end;
    }
    @Override
    public final int getSize()
    {
        // Won't work for 64-bits
        return (int) (this.end - this.start);
    }
    
    /**
     * Treats the region as half-open: for [0x10,0x20), 0x1F is contained and 0x20 is not, so
     * regions that only touch never count as overlapping.
     */
    public static boolean containsAddress(velroNoMemoryRegion r, long address)
    {
        if (address >= r.getStart() && address < r.getEnd())
            return true;
        return false;
    }
}
