// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

/**
 * An object of the heap. An index is a field index for an instance and an element index for an
 * array.
 */
public interface IVMAbstractObject {

  IVMType getType();

  long getAddress();

  IVMModule getOwner();

  int getHashcode();

  int getSize();

  boolean isArray();

  long getReferenceField(int index);

  boolean getPrimitiveFieldBoolean(int index);

  byte getPrimitiveFieldByte(int index);

  short getPrimitiveFieldShort(int index);

  char getPrimitiveFieldChar(int index);

  int getPrimitiveFieldInt(int index);

  long getPrimitiveFieldLong(int index);

  float getPrimitiveFieldFloat(int index);

  double getPrimitiveFieldDouble(int index);
}
