package velroNo;

/**
 * The fields of an ELF32 file header, as read.
 */
final class ElfHeader
{
    byte elfClass;
    byte dataEncoding;
    byte identVersion;
    byte osAbi;
    byte abiVersion;
    int type;
    int machine;
    int version;
    /**
     * Raw signed values; wrap them in Address to read them unsigned.
     */
    int entry;
    int programHeaderOffset;
    int sectionHeaderOffset;
    int flags;
    int programHeaderCount;
    int sectionHeaderCount;
    int sectionNameIndex;
}
