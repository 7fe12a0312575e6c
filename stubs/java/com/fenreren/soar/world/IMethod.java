// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.world;

public interface IMethod {

  int getAccessFlag();
}
