// Stand-in for the maker's outside library (product framework); see README.md, "Stand-ins".
package com.fenreren.product;

import com.fenreren.product.error.ErrorReporter;

/**
 * A product that a task runs: it has options, reports its errors and runs.
 */
public abstract class Product {

  public final ErrorReporter errors = new ErrorReporter();

  public abstract ProductOptions getProductOptions();

  public abstract void run();
}
