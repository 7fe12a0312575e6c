/*
 * Turns a 32-bit ELF image held in a byte array into an ElfFile model of sections and segments. It
 * also carries static helpers for memory dumps, hex formatting, file I/O, binary search, class
 * loading and rethrowing. parse checks the identification and header fields, reads every section
 * header into sectionTable and builds one Section per header through createSection. It then walks
 * the sections backwards, calling accept with this reader, so symbol tables, relocation tables and
 * groups can resolve links to other sections; last, it reads the program headers and groups
 * sections into Segments. The visit methods find their own header through currentIndex, which
 * acceptAt saves and restores around nested visits. Every multi-byte read follows littleEndian, so
 * that flag must be set from the header before any readU2 or readU4 call.
 */
package velroNo;

import com.fenreren.microjvm.model.IAddressLabelProvider;
import com.fenreren.microjvm.model.IMemory;
import com.fenreren.microjvm.model.MemoryException;
import com.fenreren.soar.world.IAddress;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Acts as the visitor passed to each section's accept during parse, so link resolution for a
 * section runs here with the reader's byte array and header table at hand.
 */
public class ElfReader implements velroNoElementVisitor {

   private NamePool namePool;
   private ElfHeader header;
   private ElfFile elfFile;
   private byte[] data;
   /**
    * Base added to section offsets in sectionBytes and the visit methods; parse resets it to zero.
    */
   private int dataOffset;
   /**
    * Read cursor into data; after the header is read it rests at 52, just past the 32-bit header.
    */
   private int position;
   private boolean littleEndian;
   /**
    * Indexed by raw section index, so slot 0 holds the first header, while elfFile.sections is
    * shifted down by one against it.
    */
   private SectionHeader[] sectionTable;
   /**
    * Raw index into sectionTable of the section being visited; currentSection() reads it, and it
    * is meaningful only while parse or acceptAt has set it.
    */
   private int currentIndex;
   private SectionNames sectionNames;


   /**
    * Section names are drawn from namePool, and sectionNames holds the pooled arrays that
    * createProgBitsSection compares by reference.
    */
   public ElfReader(NamePool namePool) {
      this.namePool = namePool;
      this.sectionNames = new SectionNames(namePool);
   }

   /**
    * Reads ten consecutive 4-byte fields of one section header starting at pos and returns pos +
    * 40, where the next header begins.
    */
   private int readSectionHeader(SectionHeader section, int pos) {
      section.name = this.readU4(pos);
      pos += 4;
      section.type = this.readU4(pos);
      pos += 4;
      section.flags = this.readU4(pos);
      pos += 4;
      section.address = this.readU4(pos);
      pos += 4;
      section.offset = this.readU4(pos);
      pos += 4;
      section.size = this.readU4(pos);
      pos += 4;
      section.link = this.readU4(pos);
      pos += 4;
      section.info = this.readU4(pos);
      pos += 4;
      section.addressAlign = this.readU4(pos);
      pos += 4;
      section.entrySize = this.readU4(pos);
      pos += 4;
      return pos;
   }

   /**
    * Returns the filled ElfFile or throws ElfFormatException carrying a code: 0 for bad
    * identification or header values, 3 for a class other than 1, 1 for a missing name table, and
    * the codes thrown from the visit methods and buildSegment.
    */
   public final ElfFile parse(String name, byte[] data, int dataOffset, int length) {
      this.data = data;
      this.dataOffset = 0;
      this.position = 0;
      ElfHeader elfHeader = new ElfHeader();
      // identification bytes: class, data encoding, version, OS ABI, ABI version
      elfHeader.elfClass = this.data[this.position + 4];
      elfHeader.dataEncoding = this.data[this.position + 5];
      elfHeader.identVersion = this.data[this.position + 6];
      elfHeader.osAbi = this.data[this.position + 7];
      elfHeader.abiVersion = this.data[this.position + 8];
      // Class 2 passes this check but is rejected with code 3 once the rest of the header has been
      // read.
      if(elfHeader.elfClass != 1 && elfHeader.elfClass != 2) {
         throw new ElfFormatException().withCode(0);
      } else if(elfHeader.dataEncoding != 1 && elfHeader.dataEncoding != 2) {
         throw new ElfFormatException().withCode(0);
      } else if(elfHeader.identVersion != 1) {
         throw new ElfFormatException().withCode(0);
      } else {
         // Encoding 1 selects little-endian; this must come before the first readU2 below.
         this.littleEndian = elfHeader.dataEncoding == 1;
         int pos = this.position + 16;
         elfHeader.type = this.readU2(pos);
         pos += 2;
         // accepted file types, including the OS and processor specific ranges
         if(elfHeader.type != 0 && elfHeader.type != 1 && elfHeader.type != 2 && elfHeader.type != 3 && elfHeader.type != 4 && elfHeader.type != 0xff00 && elfHeader.type != 0xffff && elfHeader.type != 0xfe00 && elfHeader.type != 0xfeff) {
            throw new ElfFormatException().withCode(0);
         } else {
            elfHeader.machine = this.readU2(pos);
            pos += 2;
            elfHeader.version = this.readU4(pos);
            pos += 4;
            // A header version of zero is rejected; any other value is accepted.
            if(elfHeader.version == 0) {
               throw new ElfFormatException().withCode(0);
            } else {
               elfHeader.entry = this.readU4(pos);
               pos += 4;
               elfHeader.programHeaderOffset = this.readU4(pos);
               pos += 4;
               elfHeader.sectionHeaderOffset = this.readU4(pos);
               pos += 4;
               elfHeader.flags = this.readU4(pos);
               pos += 4;
               // Skips the 2-byte fields at 40 and 42, and later the one at 46; sizes are not
               // taken from them, so section headers are read as 40 bytes and program headers as
               // 32.
               pos += 2;
               pos += 2;
               elfHeader.programHeaderCount = this.readU2(pos);
               pos += 2;
               pos += 2;
               elfHeader.sectionHeaderCount = this.readU2(pos);
               pos += 2;
               elfHeader.sectionNameIndex = this.readU2(pos);
               pos += 2;
               this.position = pos;
               this.header = elfHeader;
               // Only class 1 goes on, because the header, section and program layouts read below
               // are the 4-byte-field ones.
               if(elfHeader.elfClass != 1) {
                  throw new ElfFormatException().withCode(3);
               } else {
                  int tableOffset = elfHeader.sectionHeaderOffset;
                  SectionHeader firstSection = new SectionHeader();
                  // Header 0 is read on its own because it supplies extended values: a zero header
                  // count takes the count from its size, and a name index of 0xffff takes the
                  // index from its link. For example, a count of 0 with firstSection.size 70000
                  // gives 70000 headers.
                  int nextPos = this.readSectionHeader(firstSection, tableOffset);
                  int sectionCount = elfHeader.sectionHeaderCount;
                  if(elfHeader.sectionHeaderCount == 0) {
                     sectionCount = firstSection.size;
                  }

                  int nameTableIndex = elfHeader.sectionNameIndex;
                  if(elfHeader.sectionNameIndex == 0xffff) {
                     nameTableIndex = firstSection.link;
                  }

                  SectionHeader nameTableHeader = null;
                  SectionHeader[] headers = new SectionHeader[sectionCount];
                  headers[0] = firstSection;
                  int index = 0;

                  // The pre-increment starts at 1 because header 0 is already stored; the name
                  // table header is matched only among indexes 1 to sectionCount-1, so a name
                  // index of 0 or one past the table leaves it null and ends in code 1.
                  while(++index < sectionCount) {
                     SectionHeader sectionHeader = headers[index] = new SectionHeader();
                     if(index == nameTableIndex) {
                        nameTableHeader = sectionHeader;
                     }

                     nextPos = this.readSectionHeader(sectionHeader, nextPos);
                  }

                  // A file needs a section-name table, otherwise no names can be resolved.
                  if(nameTableHeader == null) {
                     throw new ElfFormatException().withCode(1);
                  } else {
                     // The name table is built first, under the fixed name
                     // sectionNames.sectionNameTable, because every other section's name is looked
                     // up in it; createSection returns a StringTableSection only for type 3, so
                     // any other type makes this cast throw ClassCastException.
                     StringTableSection nameTable = (StringTableSection)this.createSection(nameTableHeader, this.sectionNames.sectionNameTable);
                     this.elfFile = new ElfFile(elfHeader.type, elfHeader.machine, elfHeader.version, new Address(elfHeader.entry), elfHeader.flags, elfHeader.elfClass, elfHeader.dataEncoding, elfHeader.osAbi, elfHeader.abiVersion, nameTable);
                     // Header 0 gets no Section, so the section with raw index i sits at
                     // items[i-1]; itemAt applies the same shift.
                     Section[] items = new Section[sectionCount - 1];
                     int sectionIndex = 0;

                     while(++sectionIndex < sectionCount) {
                        SectionHeader current = headers[sectionIndex];
                        Section item;
                        // Reuses the name table object built above, so the file holds one instance
                        // and identity comparisons against it hold.
                        if(current == nameTableHeader) {
                           item = nameTable;
                        } else {
                           char[] itemName = nameTable.getString(this.namePool, current.name);
                           item = this.createSection(current, itemName);
                        }

                        items[sectionIndex - 1] = item;
                     }

                     this.elfFile.sections = items;
                     this.sectionTable = headers;
                     int remaining = items.length;

                     // Visits from last to first, setting currentIndex to the raw index (array
                     // index + 1) before each accept so the visit methods reached from it read the
                     // right header. Linked sections are visited on demand through acceptAt, so
                     // dependencies need not come first in this order.
                     while(--remaining >= 0) {
                        this.currentIndex = remaining + 1;
                        items[remaining].accept(this);
                     }

                     // tableOffset is reused; the program header table is read from its own
                     // offset, independent of where the section table ended.
                     tableOffset = elfHeader.programHeaderOffset;
                     nextPos = tableOffset;
                     int programHeaderCount = elfHeader.programHeaderCount;
                     int segmentIndex = -1;
                     ProgramHeader[] programHeaders = new ProgramHeader[programHeaderCount];

                     // Each entry is eight 4-byte fields, 32 bytes in all, read back to back from
                     // the table offset; a count of zero yields no segments.
                     while(++segmentIndex < programHeaderCount) {
                        ProgramHeader programHeader = programHeaders[segmentIndex] = new ProgramHeader();
                        int entryPos = nextPos;
                        programHeader.type = this.readU4(nextPos);
                        nextPos = entryPos + 4;
                        programHeader.offset = this.readU4(nextPos);
                        nextPos += 4;
                        programHeader.virtualAddress = this.readU4(nextPos);
                        nextPos += 4;
                        programHeader.physicalAddress = this.readU4(nextPos);
                        nextPos += 4;
                        programHeader.fileSize = this.readU4(nextPos);
                        nextPos += 4;
                        programHeader.memorySize = this.readU4(nextPos);
                        nextPos += 4;
                        programHeader.flags = this.readU4(nextPos);
                        nextPos += 4;
                        programHeader.align = this.readU4(nextPos);
                        nextPos += 4;
                     }

                     ArrayList segments = new ArrayList();
                     segmentIndex = 0;

                     // Segments keep program header order; building a type 1 segment also marks
                     // each of its sections as owned, so a later type 1 segment claiming the same
                     // non-empty section fails with code 5.
                     for(int count = programHeaders.length; segmentIndex < count; ++segmentIndex) {
                        Segment segment = this.buildSegment(programHeaders[segmentIndex]);
                        segments.add(segment);
                     }

                     this.elfFile.segments = (Segment[])segments.toArray(new Segment[segments.size()]);
                     return this.elfFile;
                  }
               }
            }
         }
      }
   }

   /**
    * Collects the sections covered by one program header. Segments of any type other than 1 match
    * sections by virtual address range and leave section ownership alone. Type 1 segments match by
    * file offset range and record themselves in each matched section's segment field.
    */
   private Segment buildSegment(ProgramHeader programHeader) {
      ArrayList items = new ArrayList();
      if(programHeader.type != 1) {
         Segment segment;
         int start = programHeader.virtualAddress;
         int end = start + programHeader.memorySize;
         int index = 0;
         SectionHeader[] headers = this.sectionTable;
         int count = headers.length;

         // sections whose addresses lie inside the segment's memory image
         while(++index < count) {
            SectionHeader sectionHeader;
            // Address 0 marks a section with no memory image and is skipped. Example: start 0x8000
            // and memorySize 0x100 give end 0x8100; a section at 0x80F0 of size 0x10 fits exactly,
            // one of size 0x11 does not.
            if((sectionHeader = headers[index]).address != 0 && sectionHeader.address >= start && sectionHeader.address + sectionHeader.size <= end) {
               Section item = this.itemAt(index);
               // itemAt gives null only for index 0 or the 0xff00 to 0xffff range, so this
               // AssertionError fires only when the table reaches that range.
               ensure(item != null);
               items.add(item);
            }
         }

         Section[] contents = (Section[])items.toArray(new Section[items.size()]);
         segment = new Segment(programHeader.type, new Address(programHeader.virtualAddress), new Address(programHeader.physicalAddress), programHeader.fileSize, programHeader.memorySize, programHeader.flags, programHeader.align, contents);
         return segment;
      } else {
         int start = programHeader.offset;
         int end = programHeader.offset + programHeader.fileSize;
         int index = 0;
         SectionHeader[] headers = this.sectionTable;
         int count = headers.length;

         // loadable segment: sections whose file offsets lie inside the segment
         while(++index < count) {
            SectionHeader sectionHeader;
            // When both the section and the segment are empty, the section belongs only if its
            // offset equals the segment's start; otherwise the half-open range [start, end)
            // applies, so an empty segment takes no non-empty section.
            if((sectionHeader = headers[index]).size == 0 && end - start == 0) {
               if(sectionHeader.offset != start) {
                  continue;
               }
            } else if(sectionHeader.offset < start || sectionHeader.offset >= end) {
               continue;
            }

            // Type 8 sections have no bytes in the file (sectionBytes returns null for them), so
            // they are neither bounds-checked nor added here.
            if(sectionHeader.type != 8) {
               // A section that starts inside the segment but runs past its file end fails with
               // code 6, with the section index as argument. Example: offset 0x1000 and fileSize
               // 0x200 give end 0x1200; a section at 0x1100 of size 0x180 ends at 0x1280 and
               // fails.
               if(sectionHeader.offset + sectionHeader.size > end) {
                  ElfFormatException error = new ElfFormatException().withCode(6);
                  error.arguments = new String[]{String.valueOf(index)};
                  throw error;
               }

               Section item;
               ensure((item = this.itemAt(index)) != null);
               // An empty section already owned by an earlier segment is left out, while a
               // non-empty owned one is kept and then fails the ownership check below.
               if(item.segment == null || item.size != 0) {
                  items.add(item);
               }
            }
         }

         Section[] contents = (Section[])items.toArray(new Section[items.size()]);
         Segment segment = new Segment(programHeader.type, new Address(programHeader.virtualAddress), new Address(programHeader.physicalAddress), programHeader.fileSize, programHeader.memorySize, programHeader.flags, programHeader.align, contents);
         if(programHeader.type == 1) {
            // The loop's update step assigns the segment after each check, so the sections are
            // claimed from last to first and any one already owned stops it with code 5.
            for(int remaining = contents.length; --remaining >= 0; contents[remaining].segment = segment) {
               if(contents[remaining].segment != null) {
                  throw new ElfFormatException().withCode(5);
               }
            }
         }

         return segment;
      }
   }

   private SectionHeader currentSection() {
      return this.sectionTable[this.currentIndex];
   }

   /**
    * Visits a linked section under its own raw index, then restores the caller's index so the
    * caller's later currentSection() calls still see its own header.
    */
   private void acceptAt(Section item, int index) {
      int previousIndex = this.currentIndex;
      this.currentIndex = index;
      item.accept(this);
      this.currentIndex = previousIndex;
   }

   /**
    * Copies size bytes starting at dataOffset + offset; a range past the end of data makes
    * System.arraycopy throw IndexOutOfBoundsException, and a size read as negative fails at
    * allocation.
    */
   private byte[] sectionBytes(SectionHeader section) {
      byte[] bytes;
      if(section.type != 8) {
         byte[] source = this.data;
         int sourcePos = this.dataOffset + section.offset;
         bytes = new byte[section.size];
         System.arraycopy(source, sourcePos, bytes, 0, section.size);
      } else {
         bytes = null;
      }

      return bytes;
   }

   /**
    * Symbol, relocation and group sections get no byte copy here; their contents are read later in
    * their visit methods. Any type value not listed takes the type 1 path and keeps its bytes.
    */
   private Section createSection(SectionHeader section, char[] name) {
      // dispatch on the section type
      switch(section.type) {
      case 1:
         return this.createProgBitsSection(section, name, this.sectionBytes(section));
      case 2:
      case 11:
         return new SymbolTableSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign);
      case 3:
         return new StringTableSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, this.sectionBytes(section));
      case 4:
      case 9:
         return new RelocationSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign);
      case 5:
      case 1879048182:
         return new HashSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, this.sectionBytes(section));
      case 6:
         return new DynamicSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, this.sectionBytes(section));
      case 8:
         return new NoBitsSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign);
      case 17:
         return new GroupSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign);
      case 1879048190:
         // Only this section type also receives the header's info field.
         return new VersionNeedSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.info, this.sectionBytes(section));
      case 1879048191:
         return new VersionSymbolSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, this.sectionBytes(section));
      default:
         return this.createProgBitsSection(section, name, this.sectionBytes(section));
      }
   }

   /**
    * Picks a subclass by comparing the name array by reference with the pooled arrays in
    * sectionNames, so a name equal in content but not drawn from the pool becomes a plain
    * ProgBitsSection.
    */
   private ProgBitsSection createProgBitsSection(SectionHeader section, char[] name, byte[] bytes) {
      if(name == this.sectionNames.text) {
         return new TextSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes, null);
      } else if(name == this.sectionNames.data) {
         return new DataSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes, null);
      } else if(name == this.sectionNames.rodata) {
         return new RodataSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes, null);
      } else if(name == this.sectionNames.init) {
         return new InitSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes, null);
      } else if(name == this.sectionNames.fini) {
         return new FiniSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes);
      } else if(name == this.sectionNames.got) {
         return new GotSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes, null);
      } else if(name == this.sectionNames.plt) {
         return new PltSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes);
      } else if(name == this.sectionNames.ctors) {
         return new CtorsSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes);
      } else if(name == this.sectionNames.dtors) {
         return new DtorsSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes, null);
      } else {
         return name == this.sectionNames.comment?new CommentSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes):new ProgBitsSection(name, section.type, section.flags, new Address(section.address), section.size, section.addressAlign, section.entrySize, bytes);
      }
   }

   // index 0 and the reserved 0xffxx range refer to no section
   private Section itemAt(int index) {
      // For example, index 0xff01 yields null, and index 3 yields elfFile.sections[2].
      return index == 0?null:((index & 0xff00) == 0xff00?null:this.elfFile.sections[index - 1]);
   }

   @Override
   public final void visitRelocationTable(RelocationSection relocations) {
      SectionHeader section;
      // Reads entries straight from data at the current header's offset. The info field names the
      // section the relocations apply to: a target that is not a ProgBitsSection fails with code
      // 6, and no target is allowed only when the file type is 2, otherwise code 13.
      int offset = (section = this.currentSection()).offset;
      int pos = this.dataOffset + offset;

      ProgBitsSection target;
      try {
         target = (ProgBitsSection)this.itemAt(section.info);
      } catch (ClassCastException e) {
         throw (new ElfFormatException()).withCode(6);
      }

      if(target == null) {
         if(this.header.type != 2) {
            throw (new ElfFormatException()).withCode(13);
         }
      } else {
         relocations.target = target;
      }

      SymbolTableSection symbolTable = (SymbolTableSection)this.itemAt(section.link);
      // The linked symbol table is visited first so its symbols exist before getSymbol is called;
      // its own early return keeps this from parsing it twice.
      this.acceptAt(symbolTable, section.link);
      // Example: size 80 and entrySize 8 give 10 entries; an entrySize of zero makes this division
      // throw ArithmeticException. pos advances 8 bytes per type 9 entry and 12 per type 4 entry.
      int count = section.size / section.entrySize;
      Relocation[] entries = relocations.entries = new Relocation[count];
      int index = -1;

      while(true) {
         while(++index < count) {
            int relocationOffset = this.readU4(pos);
            pos += 4;
            int info = this.readU4(pos);
            pos += 4;
            Symbol symbol = symbolTable.getSymbol(Relocation.symbolIndexOf(info));
            Relocation entry;
            if(section.type == 9) {
               entry = new Relocation(relocationOffset, symbol, Relocation.typeOf(info));
            } else {
               // createSection builds a RelocationSection only for types 4 and 9, so this throw is
               // reached only for a section made by other means.
               if(section.type != 4) {
                  throw new RuntimeException();
               }

               int addend = this.readU4(pos);
               pos += 4;
               entry = new RelocationWithAddend(relocationOffset, symbol, Relocation.typeOf(info), addend);
            }

            entries[index] = entry;
         }

         return;
      }
   }

   private int unsignedByte(int pos) {
      return this.data[pos] & 255;
   }

   /**
    * Returns 0 to 65535 because each byte is masked; bytes 0x34 0x12 give 0x1234 little-endian and
    * 0x3412 big-endian.
    */
   private int readU2(int pos) {
      if(this.littleEndian) {
         return this.data[pos++] & 255 | (this.data[pos] & 255) << 8;
      } else {
         return (this.data[pos++] & 255) << 8 | this.data[pos] & 255;
      }
   }

   private int readU4(int pos) {
      return readU4(this.data, pos, this.littleEndian);
   }

   @Override
   public final void visitGroup(GroupSection groupSection) {
      SectionHeader section;
      // The signature is symbol number info of the linked symbol table, visited first so its
      // symbols exist.
      SymbolTableSection symbolTable = (SymbolTableSection)this.itemAt((section = this.currentSection()).link);
      this.acceptAt(symbolTable, section.link);
      groupSection.signature = symbolTable.getSymbol(section.info);
      // Contents are a 4-byte flag word that must equal 1, else code 8, then 4-byte raw section
      // indexes; 12 bytes give (12 - 4) / 4 = 2 members.
      byte[] contents = this.sectionBytes(section);
      int pos = 0;
      int flags = readU4(contents, pos, this.littleEndian);
      pos += 4;
      if(flags != 1) {
         throw (new ElfFormatException()).withCode(8);
      } else {
         int count = contents.length - 4;
         count /= 4;
         Section[] members = groupSection.members = new Section[count];
         int index = -1;

         while(++index < count) {
            Section member = members[index] = this.itemAt(readU4(contents, pos, this.littleEndian));
            pos += 4;
            // A section may belong to one group only; a second claim fails with code 7.
            if(member.group != null) {
               throw (new ElfFormatException()).withCode(7);
            }

            member.group = groupSection;
         }

      }
   }

   @Override
   public final void visitSymbolTable(SymbolTableSection symbolTable) {
      // A symbol table can be reached from the backward loop and again through acceptAt from
      // relocation or group sections; this check makes it parse only once.
      if(symbolTable.symbols != null) {
         return;
      }

      SectionHeader section = this.currentSection();
      StringTableSection names = (StringTableSection)this.itemAt(section.link);
      symbolTable.stringTable = names;
      this.acceptAt(names, section.link);
      int pos = this.dataOffset + section.offset;
      // Entries are 16 bytes: name offset, value and size as 4-byte fields, info and other as
      // single bytes, and a 2-byte section index. Example: size 160 and entrySize 16 give 10
      // symbols.
      int count = section.size / section.entrySize;
      symbolTable.symbols = new Symbol[count];
      int index = -1;

      while(true) {
         while(++index < count) {
            int nameOffset = this.readU4(pos);
            pos += 4;
            char[] name = names.getString(this.namePool, nameOffset);
            int value = this.readU4(pos);
            pos += 4;
            int size = this.readU4(pos);
            pos += 4;
            int info = this.unsignedByte(pos++);
            int other = this.unsignedByte(pos++);
            int sectionIndex = this.readU2(pos);
            pos += 2;
            Symbol[] entries = symbolTable.symbols;
            Section owner = this.itemAt(sectionIndex);
            Symbol symbol;
            // An index that maps to no section (0 or the 0xff00 to 0xffff range) is kept as the
            // raw number; any other is resolved to its Section object.
            if(owner == null) {
               symbol = new Symbol(name, value, size, info, other, sectionIndex);
            } else {
               symbol = new Symbol(name, value, size, info, other, owner);
            }

            entries[index] = symbol;
         }

         return;
      }
   }

   /**
    * These visits do nothing; sections of these kinds are complete once createSection has built
    * them.
    */
   @Override
   public final void visitStringTable(ElfDataSection section) {
   }

   @Override
   public final void visitHashTable(ElfDataSection section) {
   }

   @Override
   public final void visitProgramData(ElfDataSection section) {
   }

   @Override
   public final void visitDynamicTable(ElfDataSection section) {
   }

   @Override
   public final void visitVersionNeeds(ElfVersionSection section) {
   }

   @Override
   public final void visitImage(ElfFile image) {
   }

   @Override
   public final void visitSegment(Segment segment) {
   }

   @Override
   public final void visitNoBits(ElfDataSection section) {
   }

   @Override
   public final void visitVersionSymbols(ElfVersionSection section) {
   }

   @Override
   public final void visitSymbol(Symbol entry) {
      // This reader visits sections only, never single entries, so reaching an entry callback
      // throws.
      throw new RuntimeException();
   }

   @Override
   public final void visitRelocation(Relocation entry) {
      throw new RuntimeException();
   }

   @Override
   public final void visitDynamicEntry(ElfDynamicEntry entry) {
      throw new RuntimeException();
   }

   @Override
   public final void visitVersionEntry(ElfVersionEntry entry) {
      throw new RuntimeException();
   }

   public ElfReader() {
   }

   /**
    * Returns the sections whose runtime class is type or a subclass of it, in section order, in an
    * array whose component type is type, so the result can be cast to that array type.
    */
   public static velroNoElement[] findInstances(ElfFile file, Class type) {
      ArrayList matches = new ArrayList();
      velroNoElement[] elements;
      int count = (elements = file.getSections()).length;

      for(int index = 0; index < count; ++index) {
         velroNoElement element;
         if(type.isAssignableFrom((element = elements[index]).getClass())) {
            matches.add(element);
         }
      }

      return (velroNoElement[])matches.toArray((velroNoElement[])Array.newInstance(type, matches.size()));
   }

   public static void ensure(boolean condition) {
      if(!condition) {
         throw new AssertionError();
      }
   }

   /**
    * Writes one line per 4-byte word: hex address, hex word or the unreadable marker, and a label
    * when the provider gives one. Example: address 0x100 with length 6 prints lines for 0x100 and
    * 0x104. The check on end catches address + length wrapping past Long.MAX_VALUE into a
    * negative.
    */
   public static StringBuilder dumpMemory(StringBuilder builder, IMemory memory, long address, long length, IAddressLabelProvider addrProvider) {
      checkNonNegative(address);
      long end = address + length;
      checkNonNegative(end);

      while(address < end) {
         String word = readWordHex(memory, address);
         String line = toHex(address) + ": " + word;
         String label;
         if((label = addrProvider.getLabel(address)) != null) {
            line = line + ": " + label;
         }

         builder.append(line + "\n");
         address += 4L;
      }

      return builder;
   }

   /**
    * A failed read yields a marker string instead of an exception, so one unreadable word does not
    * stop a dump.
    */
   public static String readWordHex(IMemory memory, long address) {
      try {
         int value = memory.readInt(address);
         return toHex(value);
      } catch (MemoryException e) {
         return "***N/A.***";
      }
   }

   /**
    * Shows only the low 32 bits, upper-cased and left-padded with zeros to 8 digits: 0x1A becomes
    * 0x0000001A, and 0x100000001L becomes 0x00000001.
    */
   public static String toHex(long v) {
      String hex = Integer.toHexString((int)v);
      hex = hex.toUpperCase();
      int width = 8;

      for(int padding = width - hex.length(); --padding >= 0; hex = "0" + hex) {
         ;
      }

      hex = "0x" + hex;
      return hex;
   }

   public static void checkNonNegative(long value) {
      if(value < 0L) {
         throw new AssertionError();
      }
   }

   /**
    * Masks to the low 32 bits so a negative value reads as unsigned: -1 gives 4294967295.
    */
   public static long toUnsigned(IAddress address) {
      return address.getValue() & 4294967295L;
   }

   /**
    * The result is a signed int, so values from 0x80000000 up come out negative. Bytes 01 02 03 04
    * give 0x04030201 little-endian and 0x01020304 big-endian.
    */
   private static int readU4(byte[] bytes, int pos, boolean littleEndian) {
      return littleEndian?bytes[pos++] & 255 | (bytes[pos++] & 255) << 8 | (bytes[pos++] & 255) << 16 | (bytes[pos] & 255) << 24:(bytes[pos++] & 255) << 24 | (bytes[pos++] & 255) << 16 | (bytes[pos++] & 255) << 8 | bytes[pos] & 255;
   }

   /**
    * Sizes the buffer from available(); an EOFException returns the partly filled array, any other
    * IOException returns null, and the stream is closed in every case.
    */
   public static byte[] readFile(String path) {
      byte[] bytes = null;
      DataInputStream in = null;

      try {
         bytes = new byte[(in = new DataInputStream(new FileInputStream(path))).available()];
         in.readFully(bytes);
      } catch (EOFException e) {
         ;
      } catch (IOException e) {
         bytes = null;
      } finally {
         if(in != null) {
            try {
               in.close();
            } catch (IOException e) {
               ;
            }
         }

      }

      return bytes;
   }

   /**
    * Returns true only when write and close both succeed; out is set to null after a good close so
    * the finally block does not close it again.
    */
   public static boolean writeFile(byte[] data, int offset, int length, String path) {
      FileOutputStream out = null;

      boolean result;
      try {
         (out = new FileOutputStream(path)).write(data, offset, length);
         out.close();
         out = null;
         return true;
      } catch (IOException e) {
         result = false;
      } finally {
         if(out != null) {
            try {
               out.close();
            } catch (IOException e) {
               return false;
            }
         }

      }

      return result;
   }

   // Searches values[0..lastIndex]; returns the match, -2 if key is below the range,
   // -1 if above it, else the index of the greatest value below key.
   public static int binarySearch(int[] values, int fromIndex, int lastIndex, int key) {
      // end is exclusive, and precedence makes the update (low + high) >> 1. With values {10, 20,
      // 30}, lastIndex 2: key 25 ends at low 2 and returns 1, the index of 20; key 5 ends at low 0
      // and returns -2; key 35 ends at low 3 and returns -1.
      int end = lastIndex + 1;
      int low = 0;
      int high = end;

      int mid;
      for(mid = end >> 1; values[mid] != key; mid = low + high >> 1) {
         if(values[mid] < key) {
            low = mid + 1;
         } else {
            high = mid;
         }

         if(low == high) {
            if(low == 0) {
               return -2;
            }

            if(low == end) {
               return -1;
            }

            return low - 1;
         }
      }

      return mid;
   }

   /**
    * Loads and initializes the class through the current thread's context class loader.
    */
   public static Class loadClass(String name) throws ClassNotFoundException {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      return Class.forName(name, true, loader);
   }

   /**
    * Rethrows t unchanged, checked or not; no value is ever returned, and the Exception return
    * type lets callers write throw sneakyThrow(t) so the compiler sees the path end.
    */
   public static Exception sneakyThrow(Throwable t) {
      try {
         throw t;
      } catch (Throwable caught) {
         throw rethrow(caught);
      }
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      // T is erased, so the cast does nothing at runtime and a checked exception leaves without
      // being declared.
      throw (T) t;
   }
}
