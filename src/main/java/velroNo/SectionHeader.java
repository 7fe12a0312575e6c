package velroNo;

/**
 * The fields of an ELF32 section header, as read.
 */
final class SectionHeader
{
    int name;
    int type;
    int flags;
    int address;
    int offset;
    /**
     * Raw signed values; an offset or size above 0x7FFFFFFF reads as negative.
     */
    int size;
    int link;
    int info;
    int addressAlign;
    int entrySize;
}
