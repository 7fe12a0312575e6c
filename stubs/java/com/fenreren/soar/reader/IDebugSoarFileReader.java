// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
package com.fenreren.soar.reader;

import com.fenreren.soar.world.ISoarWorld;

public interface IDebugSoarFileReader {

  void setBigEndianness(boolean bigEndian);

  ISoarWorld read(String fileName) throws ImageReadException;
}
