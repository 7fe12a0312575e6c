/*
 * Double dispatch over the ELF element types: a caller hands a visitor to an element's accept, and
 * descending into children is left to the visitor, as the structure printer's visitImage does.
 */
package velroNo;

/**
 * Visits the elements of an ELF file; each element's accept calls the method named for its kind.
 */
public interface velroNoElementVisitor
{
    void visitImage(ElfFile image);

    void visitSegment(Segment segment);

    void visitSymbolTable(SymbolTableSection table);

    void visitRelocationTable(RelocationSection table);

    void visitGroup(GroupSection group);

    /**
     * These data kinds take ElfDataSection rather than their own class, so an implementation sees
     * only the common type that holds bytes.
     */
    void visitStringTable(ElfDataSection section);

    void visitHashTable(ElfDataSection section);

    void visitProgramData(ElfDataSection section);

    void visitDynamicTable(ElfDataSection section);

    void visitNoBits(ElfDataSection section);

    void visitVersionNeeds(ElfVersionSection section);

    void visitVersionSymbols(ElfVersionSection section);

    void visitSymbol(Symbol entry);

    void visitRelocation(Relocation entry);

    void visitDynamicEntry(ElfDynamicEntry entry);

    void visitVersionEntry(ElfVersionEntry entry);
}
