package com.fenreren.tool.heap.dumper;

import velroNo.Describable;

/**
 * The parent argument is not kept; only the name is stored.
 */
final class NamedDescription implements Describable {

  private String name;

  NamedDescription(VelroNoProduct parent, String name) {
    this.name = name;
  }

  @Override
  public final String getDescription() {
    return this.name;
  }

}
