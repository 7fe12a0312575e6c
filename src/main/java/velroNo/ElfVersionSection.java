/*
 * Shared base of the versioning sections; it only hands its fields and bytes to ElfDataSection and
 * adds no members.
 */
package velroNo;

/**
 * A section of symbol versioning.
 */
public abstract class ElfVersionSection extends ElfDataSection
{
    ElfVersionSection(char[] name, int type, int flags, Address address, int size, int addressAlign, byte[] bytes)
    {
        super(name, type, flags, address, size, addressAlign, bytes);
    }
}
