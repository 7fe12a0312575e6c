/*
 * Describes a memory region from one ELF section, naming the file's base name and the section name
 * decoded from its bytes with the default charset.
 */
package com.fenreren.tool.heap.dumper;

import velroNo.velroNoRegionSource;
import velroNo.Section;

import java.io.File;

final class ElfSectionDescription implements velroNoRegionSource {

  private final File file;

  private final Section section;

  public ElfSectionDescription(File file, Section section) {
    super();
    this.file = file;
    this.section = section;
  }

  @Override
  public final String getDescription() {
    return "ELF (" + this.file.getName() + ") section[" + new String(this.section.getName()) + "]";
  }

}
