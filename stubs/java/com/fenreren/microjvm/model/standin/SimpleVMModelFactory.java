// Stand-in for the maker's outside library (VM model); see README.md, "Stand-ins".
//
// A small working VM model that reads the heap from the memory it is given. Words are 32 bits, in
// the memory's byte order.
// - Heap bounds: the symbols _java_heap_start and _java_heap_end. The first object is at the
//   system property com.fenreren.microjvm.model.heap.firstObjectAddress (decimal) when set, else
//   at the heap start.
// - Every object at A, class objects included: A+0 its class (the class object's address), A+4
//   its owner module's address, A+8 its hash code. An array has its length at A+12 and its
//   elements from A+16 (element sizes 1, 1, 2, 2, 4, 8, 4, 8 for boolean, byte, short, char, int,
//   long, float, double; 4 for a reference). An instance has field index i at A+12+4*i (a long or
//   double takes 8 bytes there; a narrower field is the low bits of its word).
// - A class object T: T+12 its kind, 0 instance class, 1 reference array class, 2 primitive array
//   class; T+16 the instance size in bytes (kind 0), the element class's address (kind 1), or the
//   element kind 0..7 in the order above (kind 2). Another kind is a MemoryException at T.
// - Size of an object: its class's instance size, or 16 + length * element size rounded up to 4.
// - The heap walk goes from the first object to the heap end and stops early at a class word of 0.
package com.fenreren.microjvm.model.standin;

import com.fenreren.microjvm.model.IAddressLabelProvider;
import com.fenreren.microjvm.model.IHeapBrowser;
import com.fenreren.microjvm.model.IHeapBrowserListener;
import com.fenreren.microjvm.model.IMemory;
import com.fenreren.microjvm.model.ISymbolProvider;
import com.fenreren.microjvm.model.IVMArray;
import com.fenreren.microjvm.model.IVMModelFactory;
import com.fenreren.microjvm.model.IVMModule;
import com.fenreren.microjvm.model.IVMObject;
import com.fenreren.microjvm.model.IVMPrimitiveArrayType;
import com.fenreren.microjvm.model.IVMReferenceArrayType;
import com.fenreren.microjvm.model.IVMType;
import com.fenreren.microjvm.model.IVMWorld;
import com.fenreren.microjvm.model.MemoryException;

import java.util.HashMap;
import java.util.Map;

public final class SimpleVMModelFactory implements IVMModelFactory {

  private static final int[] ELEMENT_SIZES = { 1, 1, 2, 2, 4, 8, 4, 8 };

  @Override
  public IVMWorld newVMWorld(ISymbolProvider symbols, IMemory memory) {
    long start = symbols.getAddress("_java_heap_start");
    String first = System.getProperty("com.fenreren.microjvm.model.heap.firstObjectAddress");
    return new World(memory, start, symbols.getAddress("_java_heap_end"),
        first == null ? start : Long.parseLong(first));
  }

  @Override
  public IHeapBrowser newHeapBrowser(IVMWorld world) {
    World heap = (World) world;
    Map<Long, String> labels = new HashMap<Long, String>();
    return new IHeapBrowser() {
      @Override
      public void browse(IHeapBrowserListener listener) {
        long address = heap.first;
        while (address < heap.end && heap.memory.readPointer(address) != 0) {
          VMObject object = heap.getObject(address);
          labels.put(address, "object of class 0x" + Long.toHexString(object.type.address));
          listener.addObject(object);
          int size = object.getSize();
          if (size <= 0) {
            throw new MemoryException("Object of size " + size, address);
          }
          address += size;
        }
      }

      @Override
      public IAddressLabelProvider getExtraInfosLabelProvider() {
        return labels::get;
      }
    };
  }

  private static final class World implements IVMWorld {
    final IMemory memory;
    final long start;
    final long end;
    final long first;

    World(IMemory memory, long start, long end, long first) {
      this.memory = memory;
      this.start = start;
      this.end = end;
      this.first = first;
    }

    @Override
    public long getHeapStartAddress() {
      return this.start;
    }

    @Override
    public long getHeapEndAddress() {
      return this.end;
    }

    @Override
    public VMObject getObject(long address) {
      return new VMObject(this.memory, address, classAt(this.memory.readPointer(address)));
    }

    VMType classAt(long address) {
      int kind = this.memory.readInt(address + 12);
      if (kind < 0 || kind > 2) {
        throw new MemoryException("Not a class object (kind " + kind + ")", address);
      }
      VMType type = new VMType(this, address, kind, this.memory.readInt(address + 16));
      if (kind == 2 && (type.value < 0 || type.value >= ELEMENT_SIZES.length)) {
        throw new MemoryException("Unknown element kind " + type.value, address);
      }
      return type;
    }
  }

  /** A class object: of instances, of reference arrays or of primitive arrays. */
  private static final class VMType implements IVMReferenceArrayType, IVMPrimitiveArrayType {
    final World world;
    final long address;
    final int kind;
    /** The word at T+16. */
    final int value;

    VMType(World world, long address, int kind, int value) {
      this.world = world;
      this.address = address;
      this.kind = kind;
      this.value = value;
    }

    @Override
    public long getAddress() {
      return this.address;
    }

    @Override
    public int getSize() {
      return this.kind == 0 ? this.value : this.kind == 1 ? 4 : ELEMENT_SIZES[this.value];
    }

    @Override
    public boolean isPrimitiveArrayType() {
      return this.kind == 2;
    }

    @Override
    public IVMType getElementsType() {
      return this.world.classAt(this.value & 0xFFFFFFFFL);
    }

    @Override
    public ElementType getElementType() {
      return ElementType.values()[this.value];
    }
  }

  private static final class VMObject implements IVMObject, IVMArray {
    final IMemory memory;
    final long address;
    final VMType type;

    VMObject(IMemory memory, long address, VMType type) {
      this.memory = memory;
      this.address = address;
      this.type = type;
    }

    @Override
    public VMType getType() {
      return this.type;
    }

    @Override
    public long getAddress() {
      return this.address;
    }

    @Override
    public IVMModule getOwner() {
      long owner = this.memory.readPointer(this.address + 4);
      return () -> owner;
    }

    @Override
    public int getHashcode() {
      return this.memory.readInt(this.address + 8);
    }

    @Override
    public boolean isArray() {
      return this.type.kind != 0;
    }

    @Override
    public int getLength() {
      return this.memory.readInt(this.address + 12);
    }

    @Override
    public int getSize() {
      if (!isArray()) {
        return this.type.getSize();
      }
      return (int) ((16L + (long) getLength() * this.type.getSize() + 3) & ~3L);
    }

    /** The address of field index or element index i. */
    private long at(int index) {
      return isArray() ? this.address + 16 + (long) index * this.type.getSize() : this.address + 12 + 4L * index;
    }

    @Override
    public long getReferenceField(int index) {
      return this.memory.readPointer(at(index));
    }

    @Override
    public boolean getPrimitiveFieldBoolean(int index) {
      return (isArray() ? this.memory.readByte(at(index)) : this.memory.readInt(at(index))) != 0;
    }

    @Override
    public byte getPrimitiveFieldByte(int index) {
      return isArray() ? this.memory.readByte(at(index)) : (byte) this.memory.readInt(at(index));
    }

    @Override
    public short getPrimitiveFieldShort(int index) {
      return isArray() ? this.memory.readShort(at(index)) : (short) this.memory.readInt(at(index));
    }

    @Override
    public char getPrimitiveFieldChar(int index) {
      return isArray() ? this.memory.readChar(at(index)) : (char) this.memory.readInt(at(index));
    }

    @Override
    public int getPrimitiveFieldInt(int index) {
      return this.memory.readInt(at(index));
    }

    @Override
    public long getPrimitiveFieldLong(int index) {
      return this.memory.readLong(at(index));
    }

    @Override
    public float getPrimitiveFieldFloat(int index) {
      return this.memory.readFloat(at(index));
    }

    @Override
    public double getPrimitiveFieldDouble(int index) {
      return this.memory.readDouble(at(index));
    }
  }
}
