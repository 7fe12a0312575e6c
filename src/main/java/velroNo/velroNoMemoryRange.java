package velroNo;

/**
 * A half-open address range: the start is inclusive and the end exclusive.
 */
public interface velroNoMemoryRange
{
    /**
     * Returns the start address (inclusive) of the memory range.
     * @return the start address (inclusive) of the memory range.
     */
    long getStart();
    
    /**
     * Returns the end address (exclusive) of the memory range.
     * @return the end address (exclusive) of the memory range.
     */
    long getEnd();
    
    /**
     * Returns the difference between start and end.
     * @return the difference between start and end.
     */
    int getSize();
}
