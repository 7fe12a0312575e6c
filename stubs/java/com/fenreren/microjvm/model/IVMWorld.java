// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

public interface IVMWorld {

  long getHeapStartAddress();

  long getHeapEndAddress();

  /** The object at the address; throws a MemoryException when its header is not an object's. */
  IVMAbstractObject getObject(long address);
}
