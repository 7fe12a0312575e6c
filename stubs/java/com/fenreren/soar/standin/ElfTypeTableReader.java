// Stand-in for the maker's outside library (debug-info reader); see README.md, "Stand-ins".
//
// A small working reader of the Java types of an application file. The types are a text section
// named .soar in the ELF file (PROGBITS, not allocated), one line each:
// - "type NAME ADDRESS SUPER": a type; ADDRESS is its class object's address (0 for none), SUPER
//   is the superclass's name, or - at the root;
// - "field NAME KIND INDEX": an instance field of the type above; KIND is one of Z B S C I J F D,
//   or L for a reference; INDEX is its field index in the object;
// - "method FLAGS NAME": a method of the type above, FLAGS its access flags in hex.
// A file that cannot be read, or has no such section, gives ImageReadException. resolveAddress()
// links each type to its superclass by name; the linker finds a type by its class object's address.
package com.fenreren.soar.standin;

import com.fenreren.soar.reader.IDebugSoarFileReader;
import com.fenreren.soar.reader.IDebugSoarFileReaderSet;
import com.fenreren.soar.reader.ImageReadException;
import com.fenreren.soar.world.IAddress;
import com.fenreren.soar.world.IInstanceField;
import com.fenreren.soar.world.IJavaModelFactory;
import com.fenreren.soar.world.IJavaType;
import com.fenreren.soar.world.IMethod;
import com.fenreren.soar.world.ISoarWorld;
import com.fenreren.soar.world.linked.ISoarWorldLinker;

import velroNo.ElfFile;
import velroNo.ElfReader;
import velroNo.NamePool;
import velroNo.ProgBitsSection;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ElfTypeTableReader implements IDebugSoarFileReaderSet, IDebugSoarFileReader, IJavaModelFactory {

  @Override
  public IDebugSoarFileReader getReader(String kind) {
    return "elf".equals(kind) ? new ElfTypeTableReader() : null;
  }

  /** The ELF file gives its own byte order, and the table is text. */
  @Override
  public void setBigEndianness(boolean bigEndian) {
  }

  @Override
  public ISoarWorld read(String fileName) throws ImageReadException {
    byte[] bytes = ElfReader.readFile(fileName);
    if (bytes == null) {
      throw new ImageReadException("cannot read " + fileName);
    }
    ElfFile file;
    try {
      file = new ElfReader(new NamePool()).parse(fileName, bytes, 0, bytes.length);
    } catch (RuntimeException e) {
      throw new ImageReadException("not an ELF32 file: " + e.getMessage());
    }
    for (ProgBitsSection section : (ProgBitsSection[]) ElfReader.findInstances(file, ProgBitsSection.class)) {
      if (new String(section.getName()).equals(".soar")) {
        return parse(new String(section.getBytes(), StandardCharsets.ISO_8859_1));
      }
    }
    throw new ImageReadException("no .soar type table");
  }

  private static World parse(String table) throws ImageReadException {
    World world = new World();
    JavaType current = null;
    int lineNumber = 0;
    for (String line : table.split("\n")) {
      lineNumber++;
      String[] words = line.trim().split("\\s+");
      try {
        if (words[0].isEmpty()) {
          continue;
        } else if (words[0].equals("type") && words.length == 4) {
          current = new JavaType(words[1], Long.decode(words[2]).intValue(), words[3]);
          world.types.add(current);
        } else if (words[0].equals("field") && words.length == 4 && current != null
            && words[2].length() == 1 && "ZBSCIJFDL".contains(words[2])) {
          current.fields.add(new Field(words[1], words[2].charAt(0), Integer.parseInt(words[3])));
        } else if (words[0].equals("method") && words.length == 3 && current != null) {
          int flags = Integer.parseInt(words[1], 16);
          current.methods.add(() -> flags);
        } else {
          throw new NumberFormatException();
        }
      } catch (NumberFormatException e) {
        throw new ImageReadException("bad .soar line " + lineNumber + ": " + line);
      }
    }
    return world;
  }

  @Override
  public ISoarWorldLinker createSoarWorldLinker(ISoarWorld world) {
    return address -> {
      for (IJavaType type : world.getAllTypes()) {
        if (address != 0 && type.getAddress().getValue() == address) {
          return type;
        }
      }
      return null;
    };
  }

  private static final class World implements ISoarWorld {
    final List<JavaType> types = new ArrayList<JavaType>();

    @Override
    public IJavaType[] getAllTypes() {
      return this.types.toArray(new IJavaType[0]);
    }

    @Override
    public void resolveAddress() {
      for (JavaType type : this.types) {
        for (JavaType other : this.types) {
          if (other.name.equals(type.superName)) {
            type.superclass = other;
          }
        }
      }
    }
  }

  private static final class JavaType implements IJavaType {
    final String name;
    final int address;
    final String superName;
    JavaType superclass;
    final List<IInstanceField> fields = new ArrayList<IInstanceField>();
    final List<IMethod> methods = new ArrayList<IMethod>();

    JavaType(String name, int address, String superName) {
      this.name = name;
      this.address = address;
      this.superName = superName;
    }

    @Override
    public String getName() {
      return this.name;
    }

    @Override
    public IAddress getAddress() {
      return () -> this.address;
    }

    @Override
    public IJavaType getSuperclass() {
      return this.superclass;
    }

    @Override
    public IInstanceField[] getInstanceFields() {
      return this.fields.toArray(new IInstanceField[0]);
    }

    @Override
    public IMethod[] getMehodsInClassfileOrder() {
      return this.methods.toArray(new IMethod[0]);
    }
  }

  private static final class Field implements IInstanceField {
    final String name;
    final char kind;
    final int index;

    Field(String name, char kind, int index) {
      this.name = name;
      this.kind = kind;
      this.index = index;
    }

    @Override
    public String getName() {
      return this.name;
    }

    @Override
    public boolean isReference() {
      return this.kind == 'L';
    }

    @Override
    public Type getTypeKind() {
      int code = "ZBSCIJFD".indexOf(this.kind);
      return code < 0 ? null : Type.values()[code];
    }

    @Override
    public int getIndex() {
      return this.index;
    }
  }
}
