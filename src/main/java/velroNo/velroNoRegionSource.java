package velroNo;

/**
 * Provides identifying information -- a description -- of where a memory region comes from.
 */
public interface velroNoRegionSource 
{
    /**
     * Used in overlap errors and merged region descriptions.
     */
    String getDescription();
}
