/*
 * Holds a program header's fields, with both addresses wrapped as unsigned Address values, plus
 * the sections placed in it; accept sends it to visitSegment.
 */
package velroNo;

/**
 * A segment of an ELF file and the sections that it holds.
 */
public final class Segment extends velroNoElement
{
    final int type;
    final Address virtualAddress;
    final Address physicalAddress;
    final int fileSize;
    final int memorySize;
    final int flags;
    final int align;
    /**
     * The structure printer iterates this array, so it is expected to be non-null; an empty array
     * prints no names after the colon.
     */
    final Section[] sections;

    Segment(int type, Address virtualAddress, Address physicalAddress, int fileSize, int memorySize, int flags, int align,
            Section[] sections)
    {
        this.type = type;
        this.virtualAddress = virtualAddress;
        this.physicalAddress = physicalAddress;
        this.fileSize = fileSize;
        this.memorySize = memorySize;
        this.flags = flags;
        this.align = align;
        this.sections = sections;
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitSegment(this);
    }
}
