// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.reader;

/** A set of readers of debug information; found with ServiceLoader. */
public interface IDebugSoarFileReaderSet {

  /** The reader of that kind of file ("elf"), or null. */
  IDebugSoarFileReader getReader(String kind);
}
