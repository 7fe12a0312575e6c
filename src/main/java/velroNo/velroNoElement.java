package velroNo;

/**
 * A visitable node whose toString prints the structure of this element and all its children.
 */
public abstract class velroNoElement implements Cloneable
{    
    public abstract void accept(velroNoElementVisitor visitor);

    /**
     * Provides a human readable {@link String} representation of the structure of this
     * {@link velroNoElement} and all children. 
     * @return a human readable representation of the structure of the children.
     */
    @Override
    public String toString()
    {
        velroNoStructurePrinter builder = new velroNoStructurePrinter();
        accept(builder);
        return builder.toString();
    }
    /**
     * @return a copy of this instance.
     */
    public velroNoElement copy()
    {
        try
        {
        // super.clone is shallow, so fields that hold children are shared with the copy.
        return (velroNoElement) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new AssertionError();
        }
    }
    
    /**
     * @return a copy of this instance.
     */
    @Override
    public Object clone()
    {
        // Delegates to copy so that subclasses only have to override one method.
        return copy();
    }
}
