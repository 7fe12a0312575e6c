// Stand-in for the maker's outside library (product framework); see README.md, "Stand-ins".
package com.fenreren.product;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that runs a product. Ant sets the attributes through the setters, which write the
 * options of the product; the product is made on first use.
 */
public abstract class ProductTask extends Task {

  private Product product;

  protected abstract Product newProduct();

  public Product getProduct() {
    if (this.product == null) {
      this.product = newProduct();
    }
    return this.product;
  }

  public ProductOptions getOptions() {
    return getProduct().getProductOptions();
  }

  public void setVerbosity(int value) {
    getOptions().verbosity = value;
  }

  /**
   * Runs the product; a crash or any reported error fails the build.
   */
  @Override
  public void execute() {
    Product running = getProduct();
    try {
      running.run();
    } catch (RuntimeException | Error crash) {
      if (getOptions().verbosity > 0) {
        crash.printStackTrace();
      }
      String reported = running.errors.hasErrors() ? running.errors + "\n" : "";
      throw new BuildException(reported + "The tool crashed: " + crash, crash);
    }
    if (running.errors.hasErrors()) {
      throw new BuildException(running.errors.toString());
    }
  }
}
