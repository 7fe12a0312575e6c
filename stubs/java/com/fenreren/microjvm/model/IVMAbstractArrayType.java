// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

public interface IVMAbstractArrayType extends IVMType {

  boolean isPrimitiveArrayType();
}
