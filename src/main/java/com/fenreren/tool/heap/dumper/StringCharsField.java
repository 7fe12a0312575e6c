/*
 * Synthetic reference field named chars that HeapDumpListener appends to two-field String types;
 * the dump loop reads its name, reference flag and index 4.
 */
package com.fenreren.tool.heap.dumper;

import com.fenreren.soar.world.IField;
import com.fenreren.soar.world.IInstanceField;
import com.fenreren.soar.world.IJavaType;

final class StringCharsField implements IInstanceField {

  StringCharsField(HeapDumpListener parent) {
  }

  public final IJavaType getDeclaringType() {
    return null;
  }

  @Override
  public final boolean isReference() {
    return true;
  }

  @Override
  public final IField.Type getTypeKind() {
    // Never switched on by HeapDumpListener, since isReference returns true.
    return null;
  }

  public final int getSizeInBytes() {
    return 4;
  }

  @Override
  public final String getName() {
    return "chars";
  }

  public final String getDescriptor() {
    return null;
  }

  public final int getAccessFlag() {
    return 0;
  }

  @Override
  public final int getIndex() {
    return 4;
  }

}
