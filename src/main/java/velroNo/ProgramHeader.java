package velroNo;

/**
 * The fields of an ELF32 program header, as read.
 */
final class ProgramHeader
{
    /**
     * Raw signed values; sizes above 0x7FFFFFFF read as negative here.
     */
    int type;
    int offset;
    int virtualAddress;
    int physicalAddress;
    int fileSize;
    int memorySize;
    int flags;
    int align;
}
