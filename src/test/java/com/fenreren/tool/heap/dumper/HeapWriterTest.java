/*
 * Checks two HeapWriter wrappers directly, without the Ant task. HeapReferenceHandler takes the
 * VelroNo product and the heap bounds, and records on product.errors any reference that points
 * outside the heap or to an object that was never written. ModuleFilteringWriter passes to the
 * wrapped writer only the objects whose module comes from a listed file. A writer is used in this
 * order: begin with the stream, write calls, then end.
 */
package com.fenreren.tool.heap.dumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Test;

import velroNo.HeapWriter;
import velroNo.ModuleInfo;
import velroNo.ObjectFieldWriter;
import velroNo.PrimitiveKind;
import velroNo.velroNoByteRegion;
import velroNo.velroNoContext;
import velroNo.velroNoMemory;

public class HeapWriterTest {

  /**
   * The module sits at 0x100, the start of the app.elf region built by source(), so the filter
   * treats its objects as belonging to app.elf.
   */
  private static final ModuleInfo MAIN = () -> 0x100L;

  private final VelroNo product = new VelroNo();

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  private HeapWriter tracker() {
    // The tracked heap is 0x1000 to 0x2000: 0x1800 lies inside it, and 0x3000 lies outside.
    HeapWriter writer = new HeapReferenceHandler(this.product, 0x1000, 0x2000);
    writer.begin(this.out);
    return writer;
  }

  @Test
  public void referencesToObjectsWrittenLaterOrToZeroAreNotReported() throws IOException {
    HeapWriter writer = tracker();
    ObjectFieldWriter fields = writer.writeObject(MAIN, 0x1000, 1, 16, "LA;");
    // 0x1010 is only written after this reference, so references are resolved at end() rather than
    // when they are written.
    fields.writeReference("array", 0x1010);
    // A zero reference is null and is never reported.
    fields.writeReference("none", 0);
    writer.writeReferenceArray(MAIN, 0x1010, 2, 24, "[LA;", 0x10, new long[] { 0x1000, 0x1028, 0 });
    writer.writePrimitiveArray(MAIN, 0x1028, 3, 20, "[I", PrimitiveKind.INT, new long[] { 7 });
    writer.end();
    assertFalse(this.product.errors.toString(), this.product.errors.hasErrors());
    assertTrue(this.out.toString().endsWith("END\n"));
  }

  @Test
  public void referencesToObjectsNeverWrittenAreReported() throws IOException {
    HeapWriter writer = tracker();
    // 0x1800 is inside the heap, but no object is ever written there, so end() reports it as error
    // 12.
    writer.writeObject(MAIN, 0x1000, 1, 16, "LA;").writeReference("gone", 0x1800);
    writer.writeReferenceArray(MAIN, 0x1010, 2, 20, "[LA;", 0x10, new long[] { 0x3000 });
    writer.end();
    String errors = this.product.errors.toString();
    assertTrue(errors, errors.contains("error 12: reference to 0x00001800"));
    assertTrue(errors, errors.contains("reference to an address outside heap: 0x00003000"));
  }

  /**
   * Each source has a single 16-byte region at its start address; the filter test gives module
   * addresses that fall inside these regions.
   */
  private static velroNoContext source(String name, long start) throws IOException {
    velroNoContext source = new velroNoContext(new File(name), null, null);
    source.memory = new velroNoMemory(false);
    source.memory.addRegion(new velroNoByteRegion(() -> name, start, new byte[16], false));
    return source;
  }

  @Test
  public void theFilterWritesOnlyTheListedModulesObjects() throws IOException {
    VelroNo.optionsOf(this.product).filterObjects = new String[] { "module.elf" };
    this.product.mainSource = source("app.elf", 0x100);
    this.product.extraSources = new velroNoContext[] { source("module.elf", 0x200) };
    HeapWriter writer = new ModuleFilteringWriter(this.product, new HeapWriter());
    writer.begin(this.out);
    writer.writeObject(() -> 0x200L, 0x1000, 1, 16, "LB;").writeField("x", 5, PrimitiveKind.INT);
    // An object that the filter drops gives a null field writer, so a caller has to check for null
    // before writing fields.
    assertNull(writer.writeObject(MAIN, 0x1010, 2, 16, "LA;"));
    // This main-module array is dropped too, and the expected output has no trace of it.
    writer.writePrimitiveArray(MAIN, 0x1020, 3, 20, "[I", PrimitiveKind.INT, new long[] { 7 });
    writer.end();
    assertEquals("HEAP DUMP\nOBJECT 0x00001000 LB; module 0x00000200 hash 1 size 16\n  FIELD x INT 5\nEND\n",
        this.out.toString());
  }
}
