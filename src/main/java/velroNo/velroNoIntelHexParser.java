package velroNo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads Intel Hex files into a velroNoMemory, joining consecutive data records into one region
 * each.
 */
public final class velroNoIntelHexParser
{
    private long baseAddress;
    private velroNoMemory memory;
    private long minAddress;
    private long maxAddress;
    private File file;

    /**
     * Accumulated hex values (used for the creation of contiguous regions
     * until {@link velroNoIntelHexParser#flushBuffer(int)} is called.
     */
    private ByteArrayOutputStream buffer; 
    /**
     * The address of the first byte in the buffer.
     */
    private long bufferStart;
    /**
     * The line number at which the buffered section of the file starts.
     */
    private int lineStart;
    
    /**
     * Parses an Intel Hex file.
     *
     * @param memory 
     * The memory that will be updated.
     *
     * @param file
     * The Intel Hex file to parse.
     * 
     * @return the range of address contained in the Intel Hex file.
     * 
     * @throws IOException if some lines are mal-formed.
     */
    public final velroNoMemoryRange parse(velroNoMemory memory, File file) throws IOException
    {
        try
        {
            this.file = file;
            FileInputStream fis = new FileInputStream(file);
            try
            {
                return parseStream(memory, fis);
            }
            finally
            {
                fis.close();
            }
        }
        finally
        {
            // The file is only kept during a parse so that region sources can name it.
            this.file = null;
        }
    }

    private velroNoMemoryRange parseStream(velroNoMemory memory, InputStream is) throws IOException
    {
        // initialization
        this.minAddress = Long.MAX_VALUE;
        // The range starts empty (min at Long.MAX_VALUE), so a file with no data records returns a
        // range with start greater than end.
        this.maxAddress = 0L;
        this.memory = memory;
        this.baseAddress = -1L;
        // Nothing is left buffered from an earlier parse that failed
        this.buffer = null;
        // End of initialization
        
        BufferedReader reader = null;
        int lineNumber = 0;
        reader = new BufferedReader(new InputStreamReader(is));
        try
        {
            // Contiguous data lines are accumulated in 'buffer' and flushed as one region.
            String line;
            do
            {
                line = reader.readLine();
                lineNumber++;
                if (null != line)
                    if ((line = line.trim()).startsWith(":"))
                {        
                    // Record layout after ':' is a 2-digit byte count, a 4-digit offset, and a
                    // 2-digit type, with data from index 9.
                    int len   = parseHex(line, 1, 2);    // [0X1..0X2]
                    int lowOffset = parseHex(line, 3, 4);// [0X3..0X6] i.e. (16-bit) LOAD OFFSET  
                    int recType = parseHex(line, 7, 2);  // [0X7..0X8]
                    switch (recType) 
                    {
                        case 0: // DATA
                            parseDataLine(line, lineNumber, 9, len, lowOffset);
                            break;
                        
                        case 1: // EOF
                            // Ignored; reading continues until the end of the stream
                            break;
                        
                        case 2: // EXTENDED SEGMENT ADDRESS RECORD
                            if (len != 2)
                                throw new IOException("[parse02] Number of bytes for a line type '2' must be 2. Found " + len);
                            // A type 2 segment base is the 16-bit value shifted left by 4; example
                            // 0x1000 gives base 0x10000.
                            this.baseAddress = (parseHex(line, 9, 4)&0xFFFFFFFF)<<4;
                            break;            
                        
                        case 4: // EXTENDED LINEAR ADDRESSING RECORD
                            if (len != 2)
                                throw new IOException("[parse04] Number of bytes for a line type '4' must be 2. Found " + len);
                            // A type 4 linear base is the upper 16 bits; example 0x0800 gives base
                            // 0x08000000.
                            this.baseAddress = (parseHex(line, 9, 4)&0xFFFFFFFFL)<<16;
                            break;
                        
                        case 3: // START SEGMENT ADDRESS RECORD
                        case 5: // START LINEAR ADDRESS RECORD
                            // Ignored
                            break;
    
                        default:
                            throw new IOException("Unkown line type: " + recType);
                    }
                }
            } while (null != line);

            // The last buffered run is only flushed here, since the loop flushes only when a gap
            // is found.
            if (null != this.buffer)
        	    flushBuffer(lineNumber);
        }
        finally
        {
            if (null != reader)
                reader.close();
        }
        return new velroNoAddressRange(this.minAddress, this.maxAddress);
    }

    private void parseDataLine(String line, int lineNumber, int readOffset, int howMany, int lowOffset) throws IOException
    {
        // A base address record must precede any data record
        if (this.baseAddress == -1L) 
            throw new IOException("Invalid file, base address is not defined.");
        // Example: base 0x08000000 with offset 0x0010 puts the first byte at 0x08000010.
        long upAddress = this.baseAddress + lowOffset;
        
        if(null == this.buffer) 
        {
            this.buffer = new ByteArrayOutputStream(512 * 1024);
            this.bufferStart = upAddress;
            this.lineStart = lineNumber;
        } 
        else 
        {
            // A data record that does not follow the buffered bytes directly ends the current run
            // and starts a new region.
            if (this.bufferStart + this.buffer.size() != upAddress) 
            {
                flushBuffer(lineNumber);
        	    this.buffer = new ByteArrayOutputStream(512 * 1024);
        	    this.bufferStart = upAddress;
        	    this.lineStart = lineNumber;
            }
        }
        
        for (int i = 0; i < howMany; i++) 
        {
                this.buffer.write(parseHex(line, readOffset, 2));
                readOffset += 2;
        }
        
        ElfReader.checkNonNegative(upAddress);
        if (upAddress < this.minAddress)
            this.minAddress = upAddress;
        // maxAddress is exclusive: the address of the last byte plus one.
        long end = upAddress + howMany;      
        if (end > this.maxAddress) 
            this.maxAddress = end;
    }

    private void flushBuffer(int lineNumber) throws IOException
    {
        // The source records the line span of the run; lineNumber minus one is the last line that
        // fed the buffer.
        velroNoByteRegion newRegion = new velroNoByteRegion(new velroNoIntelHexSource(this.file, this.lineStart, lineNumber - 1), this.bufferStart, this.buffer.toByteArray(), this.memory.isBigEndian());
        // addRegion rejects overlaps, so a file that writes the same address twice in separate
        // runs fails here.
        this.memory.addRegion(newRegion);
        this.bufferStart = -1L;
        this.buffer = null;
    }

    /**
     * Parses a hex value like 0xFF at a given offset with a given length.
     * @param line the line in which to parse.
     * @param offset the offset at which the parse begins.
     * @param length the length of the hex value.
     * @return the decimal value.
     */
    private static int parseHex(String line, int offset, int length)
    {
        // Throws NumberFormatException on non-hex digits and StringIndexOutOfBoundsException on a
        // line that is too short.
        return Integer.parseInt(line.substring(offset, offset + length), 16);
    }
}
