/*
 * Builds an indented text dump of an ELF tree in one buffer, read back through toString. Visiting
 * an ElfFile prints the header line, then sends the printer to every section and then every
 * segment; each section prints one line through a shared helper, and symbol and relocation tables
 * follow theirs with one indented line per entry. Group members and segment sections appear by
 * name only, on the owner's line, and are not visited. The buffer is never cleared, so a second
 * visit appends a second dump.
 */
package velroNo;

/**
 * Prints an element and its children as text, one line each: the file header, each section with
 * its symbols, relocations or group members, and each segment with its sections.
 */
final class velroNoStructurePrinter implements velroNoElementVisitor
{
    private final StringBuilder text = new StringBuilder();

    @Override
    public String toString()
    {
        return this.text.toString();
    }

    private void line(String line)
    {
        this.text.append(line).append('\n');
    }

    private void section(String kind, Section section)
    {
        // Each section line holds kind, type, hex flags, the memory range from getRange and the
        // alignment; kind may carry extra text, such as a group's signature and members.
        line("section " + new String(section.getName()) + " " + kind + " type " + section.getType() + " flags "
            + ElfReader.toHex(section.getFlags()) + " " + section.getRange() + " align " + section.addressAlign);
    }

    private static String nameOf(Symbol symbol)
    {
        // A null symbol prints as "-", as for a relocation against no symbol or a group whose
        // signature was never set.
        return symbol == null ? "-" : new String(symbol.getName());
    }

    private static String names(Section[] sections)
    {
        StringBuilder names = new StringBuilder();
        for (Section section : sections)
        {
            // StringBuilder.append(char[]) copies the name's characters, so sections .text and
            // .data give " .text .data"; an empty array gives an empty string.
            names.append(' ').append(section.getName());
        }
        return names.toString();
    }

    @Override
    public void visitImage(ElfFile image)
    {
        // The entry prints through Address.toString and flags in hex; the other header fields
        // print as decimal ints.
        line("ELF type " + image.type + " machine " + image.machine + " version " + image.version + " entry "
            + image.entry + " flags " + ElfReader.toHex(image.flags) + " class " + image.elfClass + " encoding "
            + image.dataEncoding + " abi " + image.osAbi + "/" + image.abiVersion);
        // sections and segments are set after the ElfFile is built, so both must be filled before
        // printing, or this loop throws NullPointerException.
        for (Section section : image.sections)
        {
            section.accept(this);
        }
        for (Segment segment : image.segments)
        {
            segment.accept(this);
        }
    }

    @Override
    public void visitSegment(Segment segment)
    {
        line("segment type " + segment.type + " at " + segment.virtualAddress + " (physical "
            + segment.physicalAddress + ") file size " + segment.fileSize + " memory size " + segment.memorySize
            + " flags " + ElfReader.toHex(segment.flags) + " align " + segment.align + ":" + names(segment.sections));
    }

    @Override
    public void visitSymbolTable(SymbolTableSection table)
    {
        section("symbols", table);
        for (Symbol symbol : table.symbols)
        {
            symbol.accept(this);
        }
    }

    @Override
    public void visitRelocationTable(RelocationSection table)
    {
        // A table whose target section was never set prints "-" in place of the target's name.
        section("relocations of " + (table.target == null ? "-" : new String(table.target.getName())), table);
        for (Relocation relocation : table.entries)
        {
            relocation.accept(this);
        }
    }

    @Override
    public void visitGroup(GroupSection group)
    {
        // Signature and member names go into the kind, so on the line they come before type and
        // flags.
        section("group " + nameOf(group.signature) + ":" + names(group.members), group);
    }

    @Override
    public void visitStringTable(ElfDataSection section)
    {
        section("strings", section);
    }

    @Override
    public void visitHashTable(ElfDataSection section)
    {
        section("hash", section);
    }

    @Override
    public void visitProgramData(ElfDataSection section)
    {
        section("data", section);
    }

    @Override
    public void visitDynamicTable(ElfDataSection section)
    {
        section("dynamic", section);
    }

    @Override
    public void visitNoBits(ElfDataSection section)
    {
        section("nobits", section);
    }

    @Override
    public void visitVersionNeeds(ElfVersionSection section)
    {
        section("version needs", section);
    }

    @Override
    public void visitVersionSymbols(ElfVersionSection section)
    {
        section("version symbols", section);
    }

    @Override
    public void visitSymbol(Symbol entry)
    {
        // A symbol with no section shows its raw index instead, so section index 0 prints "in
        // index 0".
        line("  symbol " + nameOf(entry) + " " + entry.getValue() + " size " + entry.size + " info " + entry.info
            + " other " + entry.other + " in "
            + (entry.section == null ? "index " + entry.sectionIndex : new String(entry.section.getName())));
    }

    @Override
    public void visitRelocation(Relocation entry)
    {
        // Only a RelocationWithAddend gets the addend suffix; the offset prints in hex, the type
        // and the addend in decimal.
        line("  relocation " + ElfReader.toHex(entry.offset) + " type " + entry.type + " symbol " + nameOf(entry.symbol)
            + (entry instanceof RelocationWithAddend ? " addend " + ((RelocationWithAddend) entry).addend : ""));
    }

    @Override
    public void visitDynamicEntry(ElfDynamicEntry entry)
    {
        // Dynamic and version entries print a fixed line with no fields, since their base classes
        // expose none.
        line("  dynamic entry");
    }

    @Override
    public void visitVersionEntry(ElfVersionEntry entry)
    {
        line("  version entry");
    }
}
