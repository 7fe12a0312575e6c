/*
 * Adapts a VM module to the writer's ModuleInfo, exposing only its address for
 * ModuleFilteringWriter's range check.
 */
package com.fenreren.tool.heap.dumper;

import com.fenreren.microjvm.model.IVMModule;

import velroNo.ModuleInfo;

final class VMModuleAdapter implements ModuleInfo {

  private IVMModule module;

  VMModuleAdapter(VelroNo parent, IVMModule module) {
    this.module = module;
  }

  @Override
  public final long getAddress() {
    return this.module.getAddress();
  }

}
