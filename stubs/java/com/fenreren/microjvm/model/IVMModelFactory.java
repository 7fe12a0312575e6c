// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

/** Builds the model of a VM's memory; found with ServiceLoader. */
public interface IVMModelFactory {

  IVMWorld newVMWorld(ISymbolProvider symbols, IMemory memory);

  IHeapBrowser newHeapBrowser(IVMWorld world);
}
