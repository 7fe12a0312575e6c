// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

public interface IVMArray extends IVMAbstractObject {

  @Override
  IVMAbstractArrayType getType();

  int getLength();
}
