/*
 * Public settings for the heap dumper, filled in by VelroNoTask. The constructor defaults output
 * to the working directory under the name application.heap, with no extra application files and an
 * empty symbol prefix.
 */
package com.fenreren.tool.heap.dumper;

import com.fenreren.product.ProductOptions;

import java.util.ArrayList;

public final class VelroNoOptions extends ProductOptions {

  public String applicationFile;

  public String[] additionalApplicationFiles;

  public String outputDir;

  public String outputName;

  public String memoryHeapFile;

  public boolean bigEndian;

  public String[] filterObjects;

  public boolean extraDebugOnCrash;

  public String objectHeadersValidationFile;

  public long firstObjectAddress = -1;

  public String symbolPrefix;

  public boolean dumpHeapMemoryFile;

  public VelroNoOptions() {
    this.outputDir = System.getProperty("user.dir");
    this.outputName = "application.heap";
    this.additionalApplicationFiles = new String[0];
    this.firstObjectAddress = -1;
    this.symbolPrefix = "";
  }

  /**
   * splitMark is a regular expression; blank entries are dropped but kept ones stay untrimmed, so
   * "a, b,," split on "," gives "a" and " b".
   */
  public static String[] splitList(String listToSplit, String splitMark) {
    String[] splitted = listToSplit.split(splitMark);
    ArrayList<String> list = new ArrayList<String>();

    for (String entry : splitted) {
      if (!entry.trim().isEmpty()) {
        list.add(entry);
      }
    }

    return list.toArray(new String[list.size()]);
  }
}
