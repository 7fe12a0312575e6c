// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

/** A memory content that cannot be read as expected, at an address. */
public class MemoryException extends RuntimeException {

  private final long address;

  public MemoryException(String message, long address) {
    super(message);
    this.address = address;
  }

  public long getAddress() {
    return this.address;
  }
}
