package velroNo;

/**
 * An entry of a versioning section.
 */
public abstract class ElfVersionEntry extends velroNoElement
{
}
