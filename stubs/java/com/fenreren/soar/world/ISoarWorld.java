// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.world;

/** The Java types of one file. */
public interface ISoarWorld {

  IJavaType[] getAllTypes();

  /** Links every type to its superclass. */
  void resolveAddress();
}
