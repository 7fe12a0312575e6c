// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.world;

import com.fenreren.soar.world.linked.ISoarWorldLinker;

/** Builds linkers over worlds; found with ServiceLoader. */
public interface IJavaModelFactory {

  ISoarWorldLinker createSoarWorldLinker(ISoarWorld world);
}
