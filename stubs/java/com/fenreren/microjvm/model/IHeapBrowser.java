// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
package com.fenreren.microjvm.model;

public interface IHeapBrowser {

  /** Hands every object of the heap to the listener, in address order. */
  void browse(IHeapBrowserListener listener);

  /** Labels the addresses of the objects that the walk reached. */
  IAddressLabelProvider getExtraInfosLabelProvider();
}
