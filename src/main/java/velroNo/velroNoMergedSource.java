/*
 * Describes a merged region with the builder's accumulated text, which is rendered anew on every
 * getDescription call.
 */
package velroNo;

final class velroNoMergedSource implements velroNoRegionSource
{
    private StringBuilder builder;
    
    velroNoMergedSource(StringBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final String getDescription()
    {
        return this.builder.toString();
    }
}
