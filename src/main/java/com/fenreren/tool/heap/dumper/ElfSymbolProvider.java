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
  private final SymbolTableSection[] symbolTables;
  private final String prefix;

  /**
   * Constructor
   *
   * @param prefix prefix prepended to every looked-up symbol name
   * @param image the parsed ELF file providing the symbol tables
   */
  public ElfSymbolProvider(String prefix, ElfFile image) {
    super();
    this.prefix = prefix;
    this.symbolTables = (SymbolTableSection[])ElfReader.findInstances(image, SymbolTableSection.class);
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

    for (SymbolTableSection symbolTable : this.symbolTables) {
      for (Symbol symbol : symbolTable.getSymbols()) {
        String symname = new String(symbol.getName());

        if (symname.equals(name)) {
          return symbol;
        }
      }
    }

    return null;
  }
}
