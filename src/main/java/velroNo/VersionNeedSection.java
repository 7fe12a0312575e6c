package velroNo;

/**
 * The versions that the file needs from other files.
 */
public final class VersionNeedSection extends ElfVersionSection
{
    /**
     * The number of entries.
     */
    final int entryCount;

    /**
     * entryCount comes before bytes here, unlike the other section constructors.
     */
    VersionNeedSection(char[] name, int type, int flags, Address address, int size, int addressAlign, int entryCount,
            byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, bytes);
        this.entryCount = entryCount;
    }

    @Override
    public void accept(velroNoElementVisitor visitor)
    {
        visitor.visitVersionNeeds(this);
    }
}
