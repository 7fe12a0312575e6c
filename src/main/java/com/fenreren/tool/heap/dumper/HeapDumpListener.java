/*
 * Writes each heap object reported by the heap browser to a HeapWriter. addObject first resolves
 * the object's type address through the product. It then either copies an array's elements into a
 * long[] and writes one array record, or opens an ObjectFieldWriter and walks the type and its
 * superclasses, writing each instance field. Every primitive value is widened into a long:
 * booleans become 0 or 1, and floats and doubles become their raw IEEE bits. The module passed
 * with each record comes from the product's mapping of the object's owner.
 */
package com.fenreren.tool.heap.dumper;

import com.fenreren.microjvm.model.IHeapBrowserListener;
import com.fenreren.microjvm.model.IVMAbstractArrayType;
import com.fenreren.microjvm.model.IVMAbstractObject;
import com.fenreren.microjvm.model.IVMArray;
import com.fenreren.microjvm.model.IVMObject;
import com.fenreren.microjvm.model.IVMPrimitiveArrayType;
import com.fenreren.microjvm.model.IVMReferenceArrayType;
import com.fenreren.microjvm.model.MemoryException;
import com.fenreren.soar.world.IInstanceField;
import com.fenreren.soar.world.IJavaType;

import velroNo.ElfReader;
import velroNo.HeapWriter;
import velroNo.ObjectFieldWriter;
import velroNo.PrimitiveKind;

public final class HeapDumpListener implements IHeapBrowserListener {

  /**
   * Resolves type addresses to Java types and object owners to the modules written with each
   * record.
   */
  private final VelroNo product;

  /**
   * Destination of every record; instance fields go through the ObjectFieldWriter it returns.
   */
  private final HeapWriter writer;

  /**
   * Creates a new instance.
   * 
   * @param product
   *          the heap dumper resolving types and modules
   * @param writer
   *          the writer the dump is written to
   */
  public HeapDumpListener(VelroNo product, HeapWriter writer) {
    this.product = product;
    this.writer = writer;
  }

  /**
   * {@inheritDoc}
   * 
   */
  public final void addObject(IVMAbstractObject obj) {
    // Obtain type
    long typeAddr = obj.getType().getAddress();
    IJavaType type = null;

    // findType signals an address with no known type by IllegalArgumentException; it is rethrown
    // as a MemoryException carrying the hex type address and the object's address, so nothing is
    // written for that object.
    try {
      type = this.product.findType(typeAddr);
    } catch (IllegalArgumentException e) {
      // Fail: unknown type in microjvm memory/content.
      throw new MemoryException("Invalid object header: invalid type "
          + ElfReader.toHex(typeAddr), obj.getAddress());
    }

    // Processing
    if (obj.isArray()) {
      // Array
      IVMArray arr = (IVMArray)obj;
      int length = arr.getLength();
      // One long slot per element whatever the element kind, so a zero-length array still writes a
      // record with an empty content array.
      long[] content = new long[length];
      IVMAbstractArrayType arrayType = arr.getType();

      if (!arrayType.isPrimitiveArrayType()) {
        // Reference array
        IVMReferenceArrayType refArrayType = (IVMReferenceArrayType)arrayType;

        for (int i = 0; i < length; i++) {
          content[i] = obj.getReferenceField(i);
        }

        // Reference arrays pass the element type's address, while primitive arrays pass a
        // PrimitiveKind instead.
        this.writer.writeReferenceArray(this.product.getModule(obj.getOwner()), obj.getAddress(), obj.getHashcode(),
                obj.getSize(), type.getName(), refArrayType.getElementsType().getAddress(), content);
      } else {
        // Primitive array
        IVMPrimitiveArrayType primArrayType = (IVMPrimitiveArrayType)arrayType;
        PrimitiveKind elementKind;

        // Each case must set elementKind before the write below; an element type outside the eight
        // primitive kinds throws IllegalStateException.
        switch (primArrayType.getElementType()) {
          case BOOLEAN:
            elementKind = PrimitiveKind.BOOLEAN;

            for (int i = 0; i < length; i++) {
              content[i] = getBooleanBit(obj, i);
            }

            break;

          case BYTE:
            elementKind = PrimitiveKind.BYTE;

            for (int i = 0; i < length; i++) {
              content[i] = obj.getPrimitiveFieldByte(i);
            }

            break;

          case SHORT:
            elementKind = PrimitiveKind.SHORT;

            for (int i = 0; i < length; i++) {
              content[i] = obj.getPrimitiveFieldShort(i);
            }

            break;

          case CHAR:
            elementKind = PrimitiveKind.CHAR;

            for (int i = 0; i < length; i++) {
              content[i] = obj.getPrimitiveFieldChar(i);
            }

            break;

          case INT:
            elementKind = PrimitiveKind.INT;

            for (int i = 0; i < length; i++) {
              content[i] = obj.getPrimitiveFieldInt(i);
            }

            break;

          case LONG:
            elementKind = PrimitiveKind.LONG;

            for (int i = 0; i < length; i++) {
              content[i] = obj.getPrimitiveFieldLong(i);
            }

            break;

          case FLOAT:
            elementKind = PrimitiveKind.FLOAT;

            for (int i = 0; i < length; i++) {
              content[i] = getFloatBits(obj, i);
            }

            break;

          case DOUBLE:
            elementKind = PrimitiveKind.DOUBLE;

            for (int i = 0; i < length; i++) {
              content[i] = getDoubleBits(obj, i);
            }

            break;

          default:
            throw new IllegalStateException();

        }

        this.writer.writePrimitiveArray(this.product.getModule(obj.getOwner()), obj.getAddress(), obj.getHashcode(),
                obj.getSize(), type.getName(), elementKind, content);
      }

    } else {
      // Instance object
      IVMObject inst = (IVMObject)obj;
      // Instances use the declared size of their type, whereas arrays pass the object's own
      // getSize.
      int size = inst.getType().getSize();
      ObjectFieldWriter fieldWriter = this.writer.writeObject(this.product.getModule(obj.getOwner()),
              obj.getAddress(), obj.getHashcode(), size, type.getName());

      // A null field writer means the writer wants no fields for this object, so the hierarchy
      // walk is skipped.
      if (fieldWriter == null) {
        return;
      }

      // Fields
      IJavaType current = type;

      // Fields are written level by level, the object's own type first and then each superclass,
      // all read from the same object by field index.
      while (current != null) {
        IInstanceField[] instanceFields = current.getInstanceFields();

        // A String type declaring only two fields gets an extra "chars" reference field
        if (current.getName().contains("Ljava/lang/String;")
                && instanceFields.length == 2) {

          IInstanceField[] tmp = new IInstanceField[3];

          System.arraycopy(instanceFields, 0, tmp, 0, 2);

          // The added field reads reference slot 4 and is named chars.
          tmp[2] = new StringCharsField(this);
          instanceFields = tmp;
        }

        for (IInstanceField inst_field : instanceFields) {
          String name = inst_field.getName();

          // References are tested first because StringCharsField has a null type kind, which would
          // throw NullPointerException in the switch below.
          if (inst_field.isReference()) {
            fieldWriter.writeReference(name, obj.getReferenceField(inst_field.getIndex()));
          } else {
            long content;
            PrimitiveKind kind;

            // Same mapping as for primitive arrays; an unknown kind throws IllegalStateException
            // before anything is written for this field.
            switch (inst_field.getTypeKind()) {
              case BOOLEAN:
                content = getBooleanBit(obj, inst_field.getIndex());
                kind = PrimitiveKind.BOOLEAN;

                break;

              case BYTE:
                content = obj.getPrimitiveFieldByte(inst_field.getIndex());
                kind = PrimitiveKind.BYTE;

                break;

              case SHORT:
                content = obj.getPrimitiveFieldShort(inst_field.getIndex());
                kind = PrimitiveKind.SHORT;

                break;

              case CHAR:
                content = obj.getPrimitiveFieldChar(inst_field.getIndex());
                kind = PrimitiveKind.CHAR;

                break;

              case INT:
                content = obj.getPrimitiveFieldInt(inst_field.getIndex());
                kind = PrimitiveKind.INT;

                break;

              case LONG:
                content = obj.getPrimitiveFieldLong(inst_field.getIndex());
                kind = PrimitiveKind.LONG;

                break;

              case FLOAT:
                content = getFloatBits(obj, inst_field.getIndex());
                kind = PrimitiveKind.FLOAT;

                break;

              case DOUBLE:
                content = getDoubleBits(obj, inst_field.getIndex());
                kind = PrimitiveKind.DOUBLE;

                break;

              default:
                throw new IllegalStateException();

            }

            fieldWriter.writeField(name, content, kind);
          }
        }

        // A null superclass also ends the walk, through the while condition.
        IJavaType superCls = current.getSuperclass();

        if (current == superCls) {
          // The root type is its own superclass: stop walking up the hierarchy
          current = null;
        } else {
          current = superCls;
        }
      }

    }

  }

  /**
   * Raw int bits widened with sign: -1.0f gives 0xBF800000, stored as 0xFFFFFFFFBF800000.
   */
  private static long getFloatBits(IVMAbstractObject obj, int index) {
    return Float.floatToIntBits(obj.getPrimitiveFieldFloat(index));
  }

  /**
   * Raw long bits, so negative zero (0x8000000000000000) stays distinct from zero.
   */
  private static long getDoubleBits(IVMAbstractObject obj, int index) {
    return Double.doubleToLongBits(obj.getPrimitiveFieldDouble(index));
  }

  private static int getBooleanBit(IVMAbstractObject obj, int index) {
    return obj.getPrimitiveFieldBoolean(index) ? 1 : 0;
  }
}
