/*
 * Orders memory regions by start address alone. It compares the longs directly rather than
 * subtracting them, which avoids losing the sign when the difference exceeds int range.
 */
package velroNo;

import java.util.Comparator;

public final class velroNoRegionComparator implements Comparator<velroNoMemoryRegion>
    {
        @Override
        public final int compare(velroNoMemoryRegion mr1, velroNoMemoryRegion mr2)
        {
            long a1 = mr1.getStart();
            long a2 = mr2.getStart();
            if (a1 > a2)
                return 1;
            if (a1 < a2)
                return -1;
            return 0;
        }
    }
