// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

/** The module that owns an object. */
public interface IVMModule {

  long getAddress();
}
