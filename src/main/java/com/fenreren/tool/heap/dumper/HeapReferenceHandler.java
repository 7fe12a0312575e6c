package com.fenreren.tool.heap.dumper;

import com.fenreren.product.error.ErrorReporter;

import velroNo.ElfUtils;
import velroNo.ErrorMessage;
import velroNo.UnresolvedAddressHandler;

final class HeapReferenceHandler extends UnresolvedAddressHandler {

  private long start;

  private long end;

  private VelroNoProduct product;

  HeapReferenceHandler(VelroNoProduct product, long start, long end) {
    this.product = product;
    this.start = start;
    this.end = end;
  }

  @Override
  protected final void onUnreferenced(Long address) {
    if ((address >= this.start) && (address < this.end)) {
      ErrorReporter error = this.product.errorReporter;
      String name = VelroNoProduct.optionsOf(this.product).memoryHeapFile;
      ErrorMessage messageData = new ErrorMessage();
      messageData.code = 12;
      messageData.arguments = new String[] { ElfUtils.toHex(address), Long.toString(address) };
      error.report(null, name, messageData);
    } else {
      VelroNoProduct.reportError(this.product, "reference to an address outside heap: "
          + ElfUtils.toHex(address) + "(" + Integer.toString((int) address.longValue()) + ")");
    }

  }
}
