/*
 * Configures a VelroNo product from task attributes. newProduct creates the product, getOptions
 * casts its options to VelroNoOptions, and each setter stores one converted value, splitting comma
 * lists and parsing the first object address.
 */
package com.fenreren.tool.heap.dumper;

import com.fenreren.product.Product;
import com.fenreren.product.ProductTask;

/**
 * Ant-style task whose setters write straight into the product's VelroNoOptions, so they act on
 * the options only after the product exists.
 */
public class VelroNoTask extends ProductTask {

  @Override
  protected Product newProduct() {
    return new VelroNo();
  }

  @Override
  public VelroNoOptions getOptions() {
    // Throws ClassCastException if the product's options are not a VelroNoOptions.
    return (VelroNoOptions) this.getProduct().getProductOptions();
  }

  public void setApplicationFile(String value) {
    getOptions().applicationFile = value;
  }

  public void setAdditionalApplicationFiles(String value) {
    // A null value throws NullPointerException; "a,,b" yields "a" and "b".
    getOptions().additionalApplicationFiles = VelroNoOptions.splitList(value, ",");
  }

  public void setMemoryHeapFile(String value) {
    // Blank values leave the earlier setting in place, and null throws NullPointerException inside
    // isEmptyOption.
    if (!isEmptyOption(value)) {
      getOptions().memoryHeapFile = value;
    }
  }

  public void setOutputDir(String value) {
    getOptions().outputDir = value;
  }

  public void setOutputName(String value) {
    getOptions().outputName = value;
  }

  /**
   * "little" and "big" set the byte order; any other value leaves bigEndian unchanged, and a null
   * value throws.
   */
  public void setEndianness(String value) {
    VelroNoOptions options = getOptions();
    if (value.equalsIgnoreCase("little")) {
      options.bigEndian = false;
    } else if (value.equalsIgnoreCase("big")) {
      options.bigEndian = true;
    }
  }

  public void setFilterObjects(String value) {
    getOptions().filterObjects = VelroNoOptions.splitList(value, ",");
  }

  public void setExtraDebugOnCrash(boolean value) {
    getOptions().extraDebugOnCrash = value;
  }

  public void setObjectHeadersValidationFile(String value) {
    if (!isEmptyOption(value)) {
      getOptions().objectHeadersValidationFile = value;
    }
  }

  private boolean isEmptyOption(String option) {
    return (option.trim().isEmpty());
  }

  public void setFirstObjectAddress(String value) {
    if (!isEmptyOption(value)) {
      try {
        // Only NumberFormatException is caught: a non-blank value that fails to parse resets the
        // address to -1, while a blank value keeps the previous one.
        getOptions().firstObjectAddress = VelroNo.parseAddress(value);
      } catch (NumberFormatException e) {
        getOptions().firstObjectAddress = -1;
      }
    }
  }

  /**
   * No blank check here, so an empty or null prefix is stored as given.
   */
  public void setSymbolPrefix(String value) {
    getOptions().symbolPrefix = value;
  }

  public void setDumpHeapMemoryFile(boolean value) {
    this.getOptions().dumpHeapMemoryFile = value;
  }
}
