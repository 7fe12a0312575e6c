/*
 * Returns null as the label for every address, so it supplies no labels at all.
 */
package velroNo;

import com.fenreren.microjvm.model.IAddressLabelProvider;

/**
 * This labeler does nothing.
 */
public final class velroNoNullLabelProvider implements IAddressLabelProvider
{
    @Override
    public final String getLabel(long address)
    {
        return null;
        
    }
}
