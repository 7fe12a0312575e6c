package com.fenreren.tool.heap.dumper;

import velroNo.Describable;
import velroNo.ElfSection;

import java.io.File;

final class ElfSectionDescription implements Describable {

  private final File file;

  private final ElfSection section;

  public ElfSectionDescription(File file, ElfSection section) {
    super();
    this.file = file;
    this.section = section;
  }

  @Override
  public final String getDescription() {
    return "ELF (" + this.file.getName() + ") section[" + new String(this.section.getName()) + "]";
  }

}
