// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.reader;

/** The debug information of a file cannot be read. */
public class ImageReadException extends Exception {

  public ImageReadException(String message) {
    super(message);
  }
}
