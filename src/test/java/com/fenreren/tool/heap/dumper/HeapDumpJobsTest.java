/*
 * Runs the VelroNoTask Ant task from end to end on the example application, module and heap files,
 * and checks the text files it writes. Each test builds a configured task with task(), changes
 * options as needed and calls execute(). failure() runs a task that must throw BuildException and
 * returns its message. output() reads a file back from the test's own temporary folder.
 */
package com.fenreren.tool.heap.dumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tool's jobs, run as Ant runs the task, on the example input (see example/make_example.py).
 */
public class HeapDumpJobsTest {

  /**
   * The rule gives each test its own empty folder, which task() sets as the output directory, so
   * output() only ever sees files written by that test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static String example(String name) {
    // The path is resolved against the working directory, so these tests must run from the
    // directory that holds example/.
    return new File("example", name).getAbsolutePath();
  }

  private static String resource(String name) throws URISyntaxException {
    // The name is looked up from the classpath root; if it is missing, getResource returns null
    // and toURI() throws NullPointerException.
    return new File(HeapDumpJobsTest.class.getResource("/" + name).toURI()).getPath();
  }

  private VelroNoTask task(String memoryHeapFile) {
    VelroNoTask task = new VelroNoTask();
    Project project = new Project();
    // The project is initialized before it is attached to the task, as Ant does before it runs a
    // task.
    project.init();
    task.setProject(project);
    task.setApplicationFile(example("app.elf"));
    task.setAdditionalApplicationFiles(example("module.elf"));
    task.setMemoryHeapFile(memoryHeapFile);
    task.setOutputDir(this.folder.getRoot().getPath());
    return task;
  }

  private String output(String name) throws IOException {
    return Files.readString(new File(this.folder.getRoot(), name).toPath());
  }

  /**
   * Any exception other than BuildException propagates and fails the test; a task that completes
   * reaches the AssertionError instead.
   */
  private static String failure(VelroNoTask task) {
    try {
      task.execute();
    } catch (BuildException e) {
      return e.getMessage();
    }
    throw new AssertionError("the build did not fail");
  }

  /**
   * Each part is checked on its own, and the failure message shows the missing part followed by
   * the whole text.
   */
  private static void assertContains(String text, String... parts) {
    for (String part : parts) {
      assertTrue(part + " in\n" + text, text.contains(part));
    }
  }

  @Test
  public void theHeapIsDumped() throws IOException {
    task(example("heap.hex")).execute();
    assertContains(output("application.heap"), "HEAP DUMP\n",
        "CLASS 0x00010028 Ljava/lang/String; super 0x00010000 module 0x0001008C\n",
        "OBJECT 0x20000000 Ljava/lang/String; module 0x0001008C hash 4369 size 32\n"
            + "  FIELD offset INT 0\n  FIELD count INT 3\n  REF chars 0x20000020\n",
        "PRIMITIVE_ARRAY 0x20000020 [C module 0x0001008C hash 8738 size 24 CHAR length 3: 72 105 33\n",
        "OBJECT 0x20000038 Lcom/example/Sample; module 0x0001008C hash 13107 size 48\n  FIELD i INT 42\n"
            + "  FIELD l LONG -5\n  FIELD z BOOLEAN true\n  FIELD f FLOAT 1.5\n  FIELD d DOUBLE 2.25\n"
            + "  REF name 0x20000000\n  REF items 0x20000068\n",
        "REFERENCE_ARRAY 0x20000068 [Ljava/lang/Object; module 0x0001008C hash 17476 size 24 element 0x00010000"
            + " length 2: 0x20000000 0x00000000\n",
        "PRIMITIVE_ARRAY 0x20000080 [I module 0x0001008C hash 21845 size 24 INT length 2: 7 -1\n", "END\n");
  }

  @Test
  public void aBigEndianDevicesHeapIsDumpedInItsByteOrder() throws Exception {
    task(example("heap.hex")).execute();
    String little = output("application.heap");
    // The big-endian resources replace all three input files, and the byte order is set to match
    // them.
    VelroNoTask task = task(resource("big-endian/heap.hex"));
    task.setApplicationFile(resource("big-endian/app.elf"));
    task.setAdditionalApplicationFiles(resource("big-endian/module.elf"));
    task.setEndianness("big");
    task.execute();
    // The second run writes into the same folder and overwrites application.heap, so equal text
    // means the dump does not depend on the device's byte order.
    assertEquals(little, output("application.heap"));
  }

  @Test
  public void theAdditionalModulesClassesAndObjectsAreDumped() throws IOException {
    task(example("heap.hex")).execute();
    assertContains(output("application.heap"),
        "CLASS 0x00030000 Lcom/example/Plugin; super 0x00000000 module 0x00030014\n",
        "OBJECT 0x20000098 Lcom/example/Plugin; module 0x00030014 hash 26214 size 20\n"
            + "  FIELD count INT 5\n  REF next 0x00000000\n");
    VelroNoTask withoutModule = task(example("heap.hex"));
    // An empty string clears the extra modules, so only app.elf is loaded.
    withoutModule.setAdditionalApplicationFiles("");
    // Without it, the class object of the module's object is not in memory.
    assertContains(failure(withoutModule), "error 11: memory fault at 0x0003000C");
  }

  @Test
  public void filterObjectsKeepsOnlyTheListedModulesObjects() throws IOException {
    VelroNoTask task = task(example("heap.hex"));
    // Only objects and classes whose module comes from module.elf are kept; everything from
    // app.elf is dropped, including the String class.
    task.setFilterObjects("module.elf");
    task.execute();
    assertEquals("HEAP DUMP\nCLASS 0x00030000 Lcom/example/Plugin; super 0x00000000 module 0x00030014\n"
        + "OBJECT 0x20000098 Lcom/example/Plugin; module 0x00030014 hash 26214 size 20\n"
        + "  FIELD count INT 5\n  REF next 0x00000000\nEND\n", output("application.heap"));
  }

  @Test
  public void objectHeadersAreValidated() throws IOException {
    // A blank heap file leaves that option as it was, which here is unset; the job then reads the
    // validation file given next.
    VelroNoTask task = task(" ");
    task.setObjectHeadersValidationFile(example("headers.txt"));
    task.execute();
    // The result goes to the validation file's name with ".hdmp" appended, with one "address:OK"
    // or "address:KO" line for each address.
    assertEquals("0x00010050:OK\n0x12345678:KO\n", output("headers.txt.hdmp"));
  }

  @Test
  public void theHeapMemoryIsDumpedAsText() throws IOException {
    VelroNoTask task = task(example("heap.hex"));
    task.setDumpHeapMemoryFile(true);
    task.execute();
    List<String> lines = Files.readAllLines(new File(this.folder.getRoot(), "heap.hex.txt").toPath());
    // Each line is one 32-bit word: the 0x100-byte heap from 0x20000000 holds 0x100 / 4 = 64
    // words, so the last line is 0x200000FC.
    assertEquals(64, lines.size());
    assertEquals("0x20000000: 0x00010028", lines.get(0));
    assertEquals("0x200000FC: 0x00000000", lines.get(63));
  }

  @Test
  public void aDanglingReferenceIsReportedAndTheDumpMarked() throws Exception {
    String message = failure(task(resource("dangling.hex")));
    assertContains(message, "error 12: reference to 0x200000C0",
        "reference to an address outside heap: 0x40000000");
    // On failure the dump is written to application.heap.error, and it still ends with the END
    // line.
    assertContains(output("application.heap.error"), "  REF name 0x200000C0\n", "END\n");
    assertFalse(new File(this.folder.getRoot(), "application.heap").exists());
  }

  @Test
  public void aMemoryFaultEndsThePartialDumpWithTheError() throws Exception {
    assertContains(failure(task(resource("fault.hex"))), "error 11");
    String dump = output("application.heap.error");
    assertContains(dump, "OBJECT 0x20000098 Lcom/example/Plugin;");
    // The partial dump is cut off after the last object it completed, followed by a blank line and
    // the error message.
    assertTrue(dump, dump.endsWith("  REF next 0x00000000\n\nerror 11: memory fault at 0x12345684 while dumping the heap:"
        + " Segmentation fault at 0x12345684\n"));
  }

  @Test
  public void badInputIsReported() throws Exception {
    // This task has no options and an uninitialized project; the missing application file must be
    // reported as error 5.
    VelroNoTask noApplication = new VelroNoTask();
    noApplication.setProject(new Project());
    assertContains(failure(noApplication), "error 5: option applicationFile is missing");

    // short.hex covers only 0x80 bytes of the 0x100-byte heap, so the job refuses it before
    // dumping anything.
    assertContains(failure(task(resource("short.hex"))),
        "error 10: the memory file covers 0x20000000-0x20000080 but the heap is 0x20000000-0x20000100");

    File relocatable = this.folder.newFile("relocatable.elf");
    byte[] bytes = Files.readAllBytes(new File(example("app.elf")).toPath());
    bytes[16] = 1; // ELF type: relocatable
    Files.write(relocatable.toPath(), bytes);
    VelroNoTask notExecutable = task(example("heap.hex"));
    notExecutable.setApplicationFile(relocatable.getPath());
    assertContains(failure(notExecutable), "error 8: " + relocatable.getPath() + " is not an executable ELF file");

    File elf64 = this.folder.newFile("elf64.elf");
    // The array still carries the relocatable type set above; the expected message for this file
    // is the ELF32 one.
    bytes[4] = 2; // ELF class: 64-bit
    Files.write(elf64.toPath(), bytes);
    File noTypes = this.folder.newFile("notypes.elf");
    // The bytes are read again so that the file has only the one change made next.
    bytes = Files.readAllBytes(new File(example("app.elf")).toPath());
    // ISO-8859-1 maps each byte to exactly one char, so the string index of the section name is
    // also its byte index; overwriting its first byte renames the section.
    bytes[new String(bytes, "ISO-8859-1").indexOf(".soar")] = 'x'; // no .soar type table
    Files.write(noTypes.toPath(), bytes);
    File missing = new File(this.folder.getRoot(), "missing.elf");
    VelroNoTask badModules = task(example("heap.hex"));
    // All four comma-separated modules are faulty in different ways, and the message must report
    // each of them, so loading goes on after the first bad module.
    badModules.setAdditionalApplicationFiles(noTypes + "," + missing + "," + relocatable + "," + elf64);
    String message = failure(badModules);
    assertContains(message, "error 9: cannot read the debug information of " + noTypes, "cannot load " + missing,
        "error 8: " + relocatable, elf64 + ": Only ELF32 files are supported");
    for (File application : new File[] { noTypes, elf64 }) {
      VelroNoTask badApplication = task(example("heap.hex"));
      badApplication.setApplicationFile(application.getPath());
      // The message from each failing run is appended, so the checks below cover both runs.
      message += failure(badApplication);
    }
    assertContains(message, "error 9: cannot read the debug information of " + noTypes + ": no .soar type table",
        elf64 + ": Only ELF32 files are supported");
    // Every one of these inputs must be reported as an ordinary error and never as a crash.
    assertFalse(message, message.contains("crashed"));
  }
}
