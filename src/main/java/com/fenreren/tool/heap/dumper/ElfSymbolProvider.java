package com.fenreren.tool.heap.dumper;

import com.fenreren.microjvm.model.ISymbolProvider;

import velroNo.ElfFile;
import velroNo.Symbol;
import velroNo.ElfReader;
import velroNo.SymbolTableSection;

/**
 * Provide access to addresses of global symbols.
 */
public final class ElfSymbolProvider implements ISymbolProvider {
  private final SymbolTableSection[] modules;
  private final String prefix;

  /**
   * Constructor
   *
   * @param prefix prefix prepended to every looked-up symbol name
   * @param parsing the parsed ELF file providing the symbol tables
   */
  public ElfSymbolProvider(String prefix, ElfFile parsing) {
    super();
    this.prefix = prefix;
    this.modules = (SymbolTableSection[])ElfReader.findInstances(parsing, SymbolTableSection.class);
  }

  /**
   * Throws AssertionError, never returns a sentinel, when no symbol with the prefixed name exists.
   */
  @Override
  public final long getAddress(String name) {
    Symbol symbol = this.findSymbol(name);

    if (symbol != null) {
      return symbol.getValue().longValue();
    }

    throw new AssertionError(name);
  }

  /**
   * Returns the first match in section order, so a duplicate name in a later symbol table is never
   * seen; null when absent.
   */
  public final Symbol findSymbol(String rawname) {
    // With the default empty prefix, the raw name is looked up unchanged.
    String name = this.prefix + rawname;

    for (SymbolTableSection module : this.modules) {
      for (Symbol symbol : module.getSymbols()) {
        String symname = new String(symbol.getName());

        if (symname.equals(name)) {
          return symbol;
        }
      }
    }

    return null;
  }
}
