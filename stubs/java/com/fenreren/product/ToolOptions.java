// Stand-in for the maker's outside library (product framework); see README.md, "Stand-ins".
package com.fenreren.product;

public class ToolOptions {

  /** 0 is quiet; above 0, logs and crash reports are printed. */
  public int verbosity = 1;
}
