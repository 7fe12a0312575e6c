// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

public interface ISymbolProvider {

  /** The address of the named symbol. */
  long getAddress(String name);
}
