/*
 * Handles each address the reference tracker passes to onUnreferenced. It reports the address
 * either as error code 12 against the memory heap file or, when the address lies outside the heap
 * bounds, as a plain text error.
 */
package com.fenreren.tool.heap.dumper;

import com.fenreren.product.error.ErrorReporter;

import velroNo.ElfReader;
import velroNo.VelroNoException;
import velroNo.velroNoReferenceTracker;

final class HeapReferenceHandler extends velroNoReferenceTracker {

  private long start;

  private long end;

  private VelroNo product;

  HeapReferenceHandler(VelroNo product, long start, long end) {
    this.product = product;
    this.start = start;
    this.end = end;
  }

  @Override
  protected final void onUnreferenced(Long address) {
    // Bounds are half-open: with start 0x1000 and end 0x2000, 0x1FFF is inside and 0x2000 is
    // outside.
    if ((address >= this.start) && (address < this.end)) {
      ErrorReporter error = this.product.errors;
      String name = VelroNo.optionsOf(this.product).memoryHeapFile;
      VelroNoException messageData = new VelroNoException();
      messageData.code = 12;
      messageData.arguments = new String[] { ElfReader.toHex(address), Long.toString(address) };
      error.report(null, name, messageData);
    } else {
      VelroNo.reportError(this.product, "reference to an address outside heap: "
          + ElfReader.toHex(address) + "(" + Long.toString(address) + ")");
    }

  }
}
