/*
 * Checks how VelroNoTask setters turn Ant attribute strings into the options read back through
 * getOptions(), and how VelroNo.parseAddress reads numbers. JUnit makes a new instance for each
 * test, so every test starts with a fresh task.
 */
package com.fenreren.tool.heap.dumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VelroNoTaskOptionsTest {

  private final VelroNoTask task = new VelroNoTask();

  @Test
  public void addressesAreHexWith0xOrDecimal() {
    // A "0x" prefix means hexadecimal; otherwise the number is read as decimal.
    assertEquals(0x20000010L, VelroNo.parseAddress("0x20000010"));
    assertEquals(1024L, VelroNo.parseAddress("1024"));
  }

  @Test
  public void anUnparsableFirstObjectAddressIsNotSet() {
    this.task.setFirstObjectAddress("0x100");
    assertEquals(0x100L, this.task.getOptions().firstObjectAddress);
    this.task.setFirstObjectAddress("0xZZ");
    // An unparsable value does not keep the earlier 0x100; the option goes back to -1.
    assertEquals(-1L, this.task.getOptions().firstObjectAddress);
  }

  @Test
  public void aBlankMemoryHeapFileKeepsTheOneSetBefore() {
    this.task.setMemoryHeapFile("heap.hex");
    this.task.setMemoryHeapFile("  ");
    assertEquals("heap.hex", this.task.getOptions().memoryHeapFile);
  }

  @Test
  public void endiannessSetsTheByteOrder() {
    this.task.setEndianness("big");
    assertTrue(this.task.getOptions().bigEndian);
    // The mixed-case "Little" clears the flag that "big" set just before.
    this.task.setEndianness("Little");
    assertFalse(this.task.getOptions().bigEndian);
  }
}
