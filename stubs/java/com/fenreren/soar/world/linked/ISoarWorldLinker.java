// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.world.linked;

import com.fenreren.soar.world.IJavaType;

public interface ISoarWorldLinker {

  /** The type whose class object is at the address, or null. */
  IJavaType findTypeAt(int address);
}
