/*
 * Wraps a HeapWriter so that its accept check passes a module only when VelroNo.isInRange holds
 * for the module's address.
 */
package com.fenreren.tool.heap.dumper;

import velroNo.FilteringHeapWriter;
import velroNo.HeapWriter;
import velroNo.ModuleInfo;

final class ModuleFilteringWriter extends FilteringHeapWriter {

  private VelroNo product;

  ModuleFilteringWriter(VelroNo product, HeapWriter writer) {
    super(writer);
    this.product = product;
  }

  @Override
  public final boolean accept(ModuleInfo module) {
    return VelroNo.isInRange(this.product, module.getAddress());
  }
}
