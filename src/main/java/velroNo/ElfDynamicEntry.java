package velroNo;

/**
 * An entry of a dynamic section.
 */
public abstract class ElfDynamicEntry extends velroNoElement
{
}
