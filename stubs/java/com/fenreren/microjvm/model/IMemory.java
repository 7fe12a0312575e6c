// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

/** Memory of the device, read in its byte order; an unreadable address throws a MemoryException. */
public interface IMemory {

  byte readByte(long address);

  void readBytes(long start, int length, byte[] outputBuffer, int outputOffset);

  char readChar(long address);

  double readDouble(long address);

  float readFloat(long address);

  int readInt(long address);

  long readLong(long address);

  /** A 32-bit pointer, unsigned. */
  long readPointer(long address);

  short readShort(long address);
}
