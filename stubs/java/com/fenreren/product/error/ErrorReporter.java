// Stand-in for the maker's outside library (product framework); see README.md, "Stand-ins".
package com.fenreren.product.error;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the errors that are reported and prints each, with its file, to the standard error.
 */
public class ErrorReporter {

  private final List<String> reported = new ArrayList<String>();

  public void report(Object element, String file, Throwable error) {
    String line = (file == null ? "" : file + ": ") + error.getMessage();
    this.reported.add(line);
    System.err.println(line);
  }

  public boolean hasErrors() {
    return !this.reported.isEmpty();
  }

  /** Writes the error's message, after indent spaces and the file if one is given. */
  public void print(PrintStream out, Throwable error, int indent, Object element, String file) {
    for (int i = 0; i < indent; i++) {
      out.print(' ');
    }
    out.println((file == null ? "" : file + ": ") + error.getMessage());
    out.flush();
  }

  /** All the reported errors, one a line. */
  @Override
  public String toString() {
    return String.join("\n", this.reported);
  }
}
