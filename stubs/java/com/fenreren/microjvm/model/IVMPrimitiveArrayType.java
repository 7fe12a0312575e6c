// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

public interface IVMPrimitiveArrayType extends IVMAbstractArrayType {

  /** Element kinds, in the order of their codes 0 to 7. */
  enum ElementType {
    BOOLEAN, BYTE, SHORT, CHAR, INT, LONG, FLOAT, DOUBLE
  }

  ElementType getElementType();
}
