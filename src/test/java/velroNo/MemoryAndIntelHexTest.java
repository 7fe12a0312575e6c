/*
 * Tests velroNoMemory, a set of byte regions that may not overlap and are read in a chosen byte
 * order, and velroNoIntelHexParser, which loads Intel HEX records into a memory and returns the
 * range they cover. record() builds a valid record line with its checksum, and parse() writes the
 * lines to a temporary file for the parser. A read at an address that no region holds throws
 * SegmentationFaultException carrying that address.
 */
package velroNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenreren.microjvm.model.SegmentationFaultException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MemoryAndIntelHexTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final byte[] BYTES = { 1, 2, 3, 4, 5, 6, 7, 8 };

    private static String record(int type, int offset, int... data)
    {
        // A record starts as ":LLAAAATT": data byte count, 16-bit offset and record type, all in
        // hex, followed by the data bytes.
        StringBuilder line = new StringBuilder(String.format(":%02X%04X%02X", data.length, offset, type));
        // Only the low byte of the sum matters, so adding the whole offset counts its low byte;
        // for offset 0x10 this adds 0x00 + 0x10.
        int sum = data.length + (offset >> 8) + offset + type;
        for (int b : data)
        {
            line.append(String.format("%02X", b));
            sum += b;
        }
        // The checksum is the two's complement of the low byte of the sum; record(1, 0) sums to 1
        // and so ends with FF.
        return line.append(String.format("%02X", -sum & 0xFF)).toString();
    }

    private velroNoMemoryRange parse(velroNoMemory memory, String... lines) throws IOException
    {
        File file = this.folder.newFile();
        Files.write(file.toPath(), String.join("\n", lines).getBytes());
        return new velroNoIntelHexParser().parse(memory, file);
    }

    private static velroNoByteRegion region(String name, long start, int size)
    {
        return new velroNoByteRegion(() -> name, start, new byte[size], false);
    }

    @Test
    public void intelHexRecordsPlaceBytesAtTheirBaseAndTheRangeCoversThem() throws IOException
    {
        velroNoMemory memory = new velroNoMemory(false);
        // Type 4 with data 0x0800 sets base 0x08000000, so the data record lands at 0x08000010 to
        // 0x08000013. Type 2 with 0x1000 sets base 0x1000 * 16 = 0x10000, where AA BB are placed.
        // Type 3 places no bytes, and type 1 ends the file.
        velroNoMemoryRange range = parse(memory, record(4, 0, 0x08, 0x00), record(0, 0x10, 1, 2, 3, 4),
            record(2, 0, 0x10, 0x00), record(0, 0, 0xAA, 0xBB), record(3, 0, 0, 0, 0, 0), record(1, 0));
        assertEquals(0x04030201, memory.readInt(0x08000010L));
        assertEquals((byte) 0xBB, memory.readByte(0x10001));
        assertEquals(0x10000, range.getStart());
        // The range runs from the lowest byte loaded to just past the highest one, gap included.
        assertEquals(0x08000014L, range.getEnd());
    }

    @Test
    public void intelHexGapStartsANewRegion() throws IOException
    {
        velroNoMemory memory = new velroNoMemory(false);
        // The records at 0 and 2 are contiguous and join into one region, while the record at 0x10
        // starts a new one; each region prints as [start:end], with end exclusive.
        parse(memory, record(4, 0, 0, 0), record(0, 0, 1, 2), record(0, 2, 3, 4), record(0, 0x10, 5, 6));
        assertEquals("[0x0:0x4][0x10:0x12]", memory.toString());
    }

    @Test
    public void intelHexMalformedRecordsAreErrors()
    {
        // Each file breaks the format in its own way: a lone data record, a type 2 or type 4
        // record with the wrong number of data bytes, or a record of type 6.
        String[][] files = { { record(0, 0, 1, 2) }, { record(2, 0, 0x10) }, { record(4, 0, 0, 0, 0) },
            { record(4, 0, 0, 0), record(6, 0, 0, 0, 0, 0) } };
        for (String[] lines : files)
        {
            try
            {
                parse(new velroNoMemory(false), lines);
                fail(lines[lines.length - 1]);
            }
            catch (IOException expected)
            {
                // each file is refused
            }
        }
    }

    @Test
    public void overlappingRegionsAreAnIOExceptionThatNamesBoth() throws IOException
    {
        velroNoMemory memory = new velroNoMemory(false);
        memory.addRegion(region("first", 0, 8));
        // The region at 8 only touches the first one, whose end at 8 is exclusive, so it is
        // accepted.
        memory.addRegion(region("touching", 8, 4));
        try
        {
            // The region 4 to 12 overlaps both regions already added; the message must name the
            // first one and the new one.
            memory.addRegion(region("second", 4, 8));
            fail();
        }
        catch (IOException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("first") && e.getMessage().contains("second"));
        }
    }

    @Test
    public void coalesceJoinsOnlyTouchingRegions() throws IOException
    {
        velroNoMemory memory = new velroNoMemory(false);
        memory.addRegion(new velroNoByteRegion(() -> "a", 0, new byte[] { 1, 2, 3, 4 }, false));
        memory.addRegion(new velroNoByteRegion(() -> "b", 4, new byte[] { 5, 6, 7, 8 }, false));
        // c starts at 9, which leaves a one-byte gap after b ends at 8, so it stays separate.
        memory.addRegion(region("c", 9, 3));
        memory.coalesce();
        assertEquals("[0x0:0x8][0x9:0xc]", memory.toString());
        // The read at 2 takes bytes 3,4,5,6 across the old a/b boundary; in little-endian order
        // that gives 0x06050403.
        assertEquals(0x06050403, memory.readInt(2));
    }

    @Test
    public void removeRangeLeavesThePiecesBeforeAndAfter() throws IOException
    {
        velroNoMemory memory = new velroNoMemory(false);
        memory.addRegion(new velroNoByteRegion(() -> "a", 0, BYTES, false));
        // Bytes 2, 3 and 4 are removed; the end at 5 is exclusive.
        memory.removeRange(2, 5);
        assertEquals("[0x0:0x2][0x5:0x8]", memory.toString());
        assertEquals(2, memory.readByte(1));
        assertEquals(6, memory.readByte(5));
        try
        {
            memory.readByte(3);
            fail();
        }
        catch (SegmentationFaultException e)
        {
            assertEquals(3, e.getAddress());
        }

        // Bounds in the gaps between regions
        memory = new velroNoMemory(false);
        memory.addRegion(region("a", 0, 8));
        memory.addRegion(region("b", 16, 8));
        memory.addRegion(region("c", 32, 8));
        // The range 4 to 12 cuts a down to [0,4) and ends in the gap before b, so b is left
        // untouched.
        memory.removeRange(4, 12);
        assertEquals("[0x0:0x4][0x10:0x18][0x20:0x28]", memory.toString());
        // The range 12 to 36 starts in a gap, removes all of b, and leaves c as [0x24,0x28).
        memory.removeRange(12, 36);
        assertEquals("[0x0:0x4][0x24:0x28]", memory.toString());
    }

    @Test
    public void readsFollowTheByteOrder() throws IOException
    {
        velroNoMemory little = new velroNoMemory(false);
        little.addRegion(new velroNoByteRegion(() -> "l", 0x100, BYTES, false));
        velroNoMemory big = new velroNoMemory(true);
        // The region is also given the byte order of its memory.
        big.addRegion(new velroNoByteRegion(() -> "b", 0x100, BYTES, true));
        assertEquals(0x04030201, little.readInt(0x100));
        assertEquals(0x01020304, big.readInt(0x100));
        // The short at 0x101 is made of bytes 2 and 3.
        assertEquals(0x0302, little.readShort(0x101));
        assertEquals(0x0203, big.readShort(0x101));
        assertEquals(0x0807060504030201L, little.readLong(0x100));
        assertEquals(0x0102030405060708L, big.readLong(0x100));
    }

    @Test
    public void aReadOutsideEveryRegionFaultsAtItsAddress() throws IOException
    {
        velroNoMemory memory = new velroNoMemory(false);
        memory.addRegion(region("a", 0x100, 8));
        // The addresses checked lie below the region, at its exclusive end 0x100 + 8, and far
        // beyond it.
        for (long address : new long[] { 0x10, 0x108, 0x500 })
        {
            try
            {
                memory.readInt(address);
                fail();
            }
            catch (SegmentationFaultException e)
            {
                assertEquals(address, e.getAddress());
            }
        }
    }
}
