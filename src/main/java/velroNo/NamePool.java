package velroNo;

import java.util.HashMap;
import java.util.Map;

/**
 * Interns names, so that equal names are the same char[] and can be compared by reference.
 */
public final class NamePool
{
    private final Map<String, char[]> names = new HashMap<String, char[]>();

    /**
     * Equal names always give the same array, but only within this pool; names from two pools
     * never compare equal by reference.
     */
    public char[] intern(String name)
    {
        return this.names.computeIfAbsent(name, String::toCharArray);
    }
}
