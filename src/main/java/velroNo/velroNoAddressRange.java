package velroNo;

/**
 * Provides the start and end addresses of a memory range.
 */
public final class velroNoAddressRange implements velroNoMemoryRange
    {
        private final long start;
        private final long end;

        /**
         * Constructor.
         * @param start 
         *      The start address of the memory range (inclusive) 
         * @param end 
         *      The end address of the memory range. (exclusive)
         */
        public velroNoAddressRange(long start, long end)
        {
            ElfReader.checkNonNegative(start);
            ElfReader.checkNonNegative(end);
            this.start = start;
            this.end = end;
        }
        
        /**
         * Returns the start address (inclusive) of the memory range.
         * @return the start address (inclusive) of the memory range.
         */
        @Override
        public final long getStart()
        {
            return this.start;
        }

        /**
         * Returns the end address (exclusive) of the memory range.
         * @return the end address (exclusive) of the memory range.
         */
        @Override
        public final long getEnd()
        {
            return this.end;
        }
        
        /**
         * Returns the difference between start and end.
         * @return the difference between start and end.
         */
        @Override
        public final int getSize()
        {
            // The cast to int truncates ranges above Integer.MAX_VALUE bytes; the constructor does
            // not check that end is at least start.
            return (int) (this.end - this.start);
        }
        
        @Override
        public final String toString()
        {
            StringBuilder buffer = new StringBuilder();
            // Example: start 0x10 and end 0x30 print as [0x10-0x30](32).
            buffer.append("[").append(formatAddress(this.start)).append("-").append(formatAddress(this.end)).append("]").append("(")
                  .append(getSize()).append(")");
            return buffer.toString();
        }

        
        private static String formatAddress(long address)
        {
            return new StringBuilder("0x").append(Long.toHexString(address)).toString();
        }
    }
