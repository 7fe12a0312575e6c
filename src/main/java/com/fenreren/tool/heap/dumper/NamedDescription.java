/*
 * Describes a region by the fixed name given at construction, returned unchanged.
 */
package com.fenreren.tool.heap.dumper;

import velroNo.velroNoRegionSource;

final class NamedDescription implements velroNoRegionSource {

  private String name;

  NamedDescription(VelroNo parent, String name) {
    this.name = name;
  }

  @Override
  public final String getDescription() {
    return this.name;
  }

}
