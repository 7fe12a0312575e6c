package velroNo;

/**
 * A parsed ELF32 file: its header, its sections (section 0 left out) and its segments.
 */
public final class ElfFile extends velroNoElement
{
    final int type;
    final int machine;
    final int version;
    final Address entry;
    final int flags;
    final int elfClass;
    final int dataEncoding;
    final int osAbi;
    final int abiVersion;
    final StringTableSection sectionNames;
    Section[] sections;
    Segment[] segments;

    /**
     * Sections and segments are left null here and must be assigned before getSections or printing
     * is used.
     */
    ElfFile(int type, int machine, int version, Address entry, int flags, int elfClass, int dataEncoding, int osAbi,
            int abiVersion, StringTableSection sectionNames)
    {
        this.type = type;
        this.machine = machine;
        this.version = version;
        this.entry = entry;
        this.flags = flags;
        this.elfClass = elfClass;
        this.dataEncoding = dataEncoding;
        this.osAbi = osAbi;
        this.abiVersion = abiVersion;
        this.sectionNames = sectionNames;
    }

    /**
     * Returns the array itself, so changes made by a caller show in this file.
     */
    public final Section[] getSections()
    {
        return this.sections;
    }

    /**
     * The ELF file type: 2 for a linked executable.
     */
    public final int getType()
    {
        return this.type;
    }

    /**
     * The ELF data encoding: 1 little-endian, 2 big-endian.
     */
    public final int getEndianness()
    {
        return this.dataEncoding;
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitImage(this);
    }
}
