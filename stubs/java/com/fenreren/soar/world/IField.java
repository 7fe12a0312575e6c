// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.world;

public interface IField {

  /** The kinds of a field that is not a reference. */
  enum Type {
    BOOLEAN, BYTE, SHORT, CHAR, INT, LONG, FLOAT, DOUBLE
  }

  String getName();

  boolean isReference();

  /** The kind of a field that is not a reference. */
  Type getTypeKind();
}
