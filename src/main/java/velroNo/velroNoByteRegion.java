/*
 * Holds a contiguous block of bytes loaded at a base address and decodes reads from it in the byte
 * order chosen at construction. Each read turns the absolute address into an array offset by
 * subtracting the base address, and an index outside the array is rethrown as a
 * SegmentationFaultException carrying the requested address. Wider values are assembled from
 * single bytes, and float, double and pointer reads reuse the int and long decoders. The region's
 * end is the base plus the array length, so its bounds follow the array it was given.
 */
package velroNo;

import com.fenreren.microjvm.model.SegmentationFaultException;

public final class velroNoByteRegion implements velroNoMemoryRegion
    {
        private final long baseAddress;
        /**
         * Stored as given, without copying; the region's size and end are both derived from this
         * array's length.
         */
        private final byte[] bytes;
        private final boolean bigEndian;
        private final velroNoRegionSource source;
        
        public velroNoByteRegion(velroNoRegionSource source, long baseAddress, byte[] bytes, boolean bigEndian)
        {
            this.source = source;
            ElfReader.checkNonNegative(baseAddress);
            this.baseAddress = baseAddress;
            this.bytes = bytes;
            this.bigEndian = bigEndian;
        }
        
        @Override
        public final velroNoRegionSource getSource()
        {
            return this.source;
        }

        @Override
        public final int readInt(long address)
        {
            // An address below the base gives a negative offset, which the array access rejects
            // just as it rejects one past the end, so both become a SegmentationFaultException.
            int offset = (int)(address - this.baseAddress);
            byte[] in = this.bytes;
            byte b4;
            int b3, b2, b1;
            try
            {
                // The most significant byte keeps its sign while the others are masked with 0xFF,
                // so only that byte decides the sign of the result. Bytes 12 34 56 78 give
                // 0x12345678 big-endian and 0x78563412 little-endian.
                if (this.bigEndian)
                {
                    b4 = in[offset++];
                    b3 = in[offset++] & 0xFF;
                    b2 = in[offset++] & 0xFF;
                    b1 = in[offset]   & 0xFF;
                }
                else
                {
                    b1 = in[offset++] & 0xFF;
                    b2 = in[offset++] & 0xFF;
                    b3 = in[offset++] & 0xFF;
                    b4 = in[offset]; 
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                throw new SegmentationFaultException(address);
            }       
            return b4 << 24 | b3 << 16  | b2 << 8 | b1;
        }

        @Override
        public final long readLong(long address)
        {
            int offset = (int)(address - this.baseAddress);
            byte[] in = this.bytes;
            long b8, b7, b6, b5, b4, b3, b2, b1;
            try
            {
                if (this.bigEndian)
                {
                    // The bytes are held in longs so that shifts of up to 56 bits really move
                    // them, whereas an int shift count wraps modulo 32. Masking the lower seven
                    // bytes stops their sign extension from overwriting the higher bits.
                    b8 = in[offset++];
                    b7 = in[offset++] & 0xFF;
                    b6 = in[offset++] & 0xFF;
                    b5 = in[offset++] & 0xFF;
                    b4 = in[offset++] & 0xFF;
                    b3 = in[offset++] & 0xFF;
                    b2 = in[offset++] & 0xFF;
                    b1 = in[offset]   & 0xFF;
                }
                else
                {
                    b1 = in[offset++] & 0xFF;
                    b2 = in[offset++] & 0xFF;
                    b3 = in[offset++] & 0xFF;
                    b4 = in[offset++] & 0xFF;
                    b5 = in[offset++] & 0xFF;
                    b6 = in[offset++] & 0xFF;
                    b7 = in[offset++] & 0xFF;
                    b8 = in[offset]; 
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                throw new SegmentationFaultException(address);
            }       
            return  b8 << 56 | b7 << 48 | b6 << 40 | b5 << 32 |b4 << 24 | b3 << 16  | b2 << 8 | b1;
        }

        @Override
        public final byte readByte(long address)
        {
            int offset = (int)(address - this.baseAddress);
            try
            {
                return this.bytes[offset];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                throw new SegmentationFaultException(address);
            }       
        }

        @Override
        public final char readChar(long address)
        {
            // Decoded through readShort, so it uses the same byte order and bounds check; the cast
            // then reads the 16 bits as unsigned, so 0xFFFF becomes 65535 rather than -1.
            return (char)readShort(address);
        }

        @Override
        public final short readShort(long address)
        {
            int offset = (int)(address - this.baseAddress);
            byte[] in = this.bytes;
            byte b2;
            int b1;
            try
            {
                if (this.bigEndian)
                {
                    b2 = in[offset++];
                    b1 = in[offset]   & 0xFF;
                }
                else
                {
                    b1 = in[offset++] & 0xFF;
                    b2 = in[offset]; 
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                throw new SegmentationFaultException(address);
            }       
            // Big-endian bytes FF 80 give b2 = -1 and b1 = 0x80, so b2 << 8 | b1 is 0xFFFFFF80 and
            // the result is (short) -128.
            return (short)(b2 << 8 | b1);
        }

        @Override
        public final float readFloat(long address)
        {
            int value = readInt(address);
            return Float.intBitsToFloat(value);
        }

        @Override
        public final double readDouble(long address)
        {
            long value = readLong(address);
            return Double.longBitsToDouble(value);
        }

        @Override
        public final long readPointer(long address)
        {
            // Pointers are 32 bits wide
            int value = this.readInt(address);
            // Masking zero-extends the 32-bit value, so the bytes FF FF FF FF read as 4294967295
            // rather than -1.
            return 0xFFFFFFFFL & value;
        }

        @Override
        public final void readBytes(long start, int length, byte[] outputBuffer, int outputOffset)
        {
            try
            {
                // The whole span from start to start + length must lie inside this array. When it
                // does not, the error reports the last requested byte, start + length - 1, rather
                // than start.
                System.arraycopy(this.bytes, (int)(start - this.baseAddress), outputBuffer, outputOffset, length);
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                throw new SegmentationFaultException(start + length - 1);
            }       
        }
        @Override
        public final long getStart()
        {
            return this.baseAddress;
        }
        @Override
        public final long getEnd()
        {
            // The end is exclusive, which matches velroNoMemoryRange.
            return this.baseAddress +  this.bytes.length;
        }
        @Override
        public final int getSize()
        {
            return this.bytes.length;
        }
    }
