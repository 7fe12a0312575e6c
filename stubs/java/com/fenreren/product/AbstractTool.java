// Stand-in for the maker's outside library (product framework); see README.md, "Stand-ins".
package com.fenreren.product;

/**
 * A command-line style tool: makes its options once, then runs on them.
 */
public abstract class AbstractTool extends Product {

  protected final ToolOptions options;

  protected AbstractTool() {
    this.options = createOptions();
  }

  protected abstract ToolOptions createOptions();

  @Override
  public final ProductOptions getProductOptions() {
    return (ProductOptions) this.options;
  }

  /** Prints the message when the verbosity is at least the level. */
  protected void printLog(int level, String message) {
    if (this.options.verbosity >= level) {
      System.out.println(message);
    }
  }
}
