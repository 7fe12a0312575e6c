// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

/** An address that no memory holds. */
public class SegmentationFaultException extends MemoryException {

  public SegmentationFaultException(long address) {
    super("Segmentation fault at 0x" + Long.toHexString(address), address);
  }
}
