// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

/** The class of an object: its class object's address and the size it gives. */
public interface IVMType {

  long getAddress();

  /** The instance size in bytes, or the element size for an array type. */
  int getSize();
}
