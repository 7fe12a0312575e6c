/*
 * Parses a small ELF32 relocatable fixture with ElfReader and checks the object graph it builds.
 * Sections come back as typed subclasses; symbols point to their sections; relocations point to
 * their target section and symbol; groups point to their signature symbol and members; sections
 * point to their segment. The malformed cases change one byte of a fresh copy and expect the code
 * carried by ElfFormatException. ElfSymbolProvider's prefixed lookup and the readFile/writeFile
 * pair are checked as well.
 */
package velroNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenreren.tool.heap.dumper.ElfSymbolProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class ElfReaderTest
{
    /** An ELF32 relocatable file; see example/make_example.py. */
    private static byte[] fixture() throws IOException
    {
        // Every call reads a new copy, so a test that changes bytes does not affect the others.
        try (InputStream in = ElfReaderTest.class.getResourceAsStream("/fixture.elf"))
        {
            return in.readAllBytes();
        }
    }

    private static ElfFile parse(byte[] bytes)
    {
        // The whole array is parsed from offset 0, with a new NamePool each time.
        return new ElfReader(new NamePool()).parse("fixture.elf", bytes, 0, bytes.length);
    }

    private static Section section(ElfFile file, String name)
    {
        for (Section section : file.getSections())
        {
            // The first section with the name is returned; if none matches, the test fails with
            // the name as its message.
            if (new String(section.getName()).equals(name))
            {
                return section;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void sectionsSymbolsRelocationsAndGroupsAreRead() throws IOException
    {
        ElfFile file = parse(fixture());
        TextSection text = (TextSection) section(file, ".text");
        DataSection data = (DataSection) section(file, ".data");
        SymbolTableSection symbols = (SymbolTableSection) section(file, ".symtab");
        assertTrue(section(file, ".strtab") instanceof StringTableSection);
        assertEquals(0x8000, text.getRange().getStart());
        assertArrayEquals(new byte[] { 1, 0, 0, 0, 2, 0, 0, 0 }, data.getBytes());

        Symbol high = symbols.getSymbol(3);
        assertEquals("high", new String(high.getName()));
        // The value 0xFFFFFFF0 is read as unsigned, so longValue() is positive and not -16.
        assertEquals(0xFFFFFFF0L, high.getValue().longValue());
        assertNull(high.section);
        assertSame(data, symbols.getSymbol(2).section);

        RelocationSection relocations = (RelocationSection) section(file, ".rel.text");
        assertSame(text, relocations.target);
        // The first relocation of .text sits at offset 4 and uses symbol 2, which is defined in
        // .data.
        assertEquals(4, relocations.entries[0].offset);
        assertSame(symbols.getSymbol(2), relocations.entries[0].symbol);
        assertEquals(28, relocations.entries[1].type);

        GroupSection group = (GroupSection) section(file, ".group");
        assertSame(high, group.signature);
        // The group lists its members in order, and each member points back to the group.
        assertArrayEquals(new Section[] { text, data }, group.members);
        assertSame(group, text.group);
        // .data is placed in the file's first program segment.
        assertSame(file.segments[0], data.segment);
    }

    @Test
    public void symbolProviderFindsPrefixedNamesUnsigned() throws IOException
    {
        // The prefix "hi" is put in front of each name that is asked for: "gh" finds the symbol
        // "high", and a name that is not found raises AssertionError rather than an exception.
        ElfSymbolProvider symbols = new ElfSymbolProvider("hi", parse(fixture()));
        assertEquals(0xFFFFFFF0L, symbols.getAddress("gh"));
        try
        {
            symbols.getAddress("high");
            fail();
        }
        catch (AssertionError expected)
        {
            // "hihigh" is not there
        }
    }

    private static void assertCode(int code, int offset, int value) throws IOException
    {
        byte[] bytes = fixture();
        bytes[offset] = (byte) value;
        try
        {
            parse(bytes);
            fail();
        }
        catch (ElfFormatException e)
        {
            assertEquals(code, e.code);
        }
    }

    @Test
    public void malformedFilesGiveTheirCodes() throws IOException
    {
        assertCode(0, 4, 3); // class
        assertCode(0, 5, 0); // data encoding
        assertCode(3, 4, 2); // ELF64
        // 52 is the size of the ELF32 header, where the fixture's program header starts, and 16 is
        // the offset of the file size within that program header.
        assertCode(6, 52 + 16, 12); // the segment's file size ends inside .data
    }

    @Test
    public void writeFileWritesTheSliceAsked() throws IOException
    {
        File file = File.createTempFile("slice", ".bin");
        file.deleteOnExit();
        // Offset 1 and length 3 of {1,2,3,4,5} select {2,3,4}; writeFile returns true when it has
        // written them.
        assertTrue(ElfReader.writeFile(new byte[] { 1, 2, 3, 4, 5 }, 1, 3, file.getPath()));
        assertArrayEquals(new byte[] { 2, 3, 4 }, ElfReader.readFile(file.getPath()));
    }

    @Test
    public void toStringNamesTheSections() throws IOException
    {
        String text = parse(fixture()).toString();
        for (String name : new String[] { ".text", ".data", ".rel.text", ".group", ".symtab", ".strtab", ".shstrtab" })
        {
            // toString writes "section " followed by each section name and a space, and lists
            // symbols with their values in hex.
            assertTrue(name, text.contains("section " + name + " "));
        }
        assertTrue(text, text.contains("symbol high 0xFFFFFFF0"));
    }
}
