// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.world;

public interface IJavaType {

  String getName();

  IAddress getAddress();

  /** null at the root. */
  IJavaType getSuperclass();

  IInstanceField[] getInstanceFields();

  IMethod[] getMehodsInClassfileOrder();
}
