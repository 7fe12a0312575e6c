// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.world;

public interface IInstanceField extends IField {

  /** The field's index in its object. */
  int getIndex();
}
