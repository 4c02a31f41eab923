/*
 * Compiles tiny Java sources with the system compiler into the JUnit temp directory and checks two
 * paths through the instrumentation core. The first path is the static scanner, which turns raw
 * class bytes into per-method metadata; the second is the class instrumentator, which processes a
 * classes directory so that running those classes fills a boolean array per source line. In the
 * run-time tests the CoverageStorage source is compiled into its own directory. Both directories
 * are then loaded through one URLClassLoader, so the instrumented class resolves CoverageStorage
 * from there. The last two tests call the Signature descriptor helpers directly.
 */
package com.ellelia.jtest.instrumentation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfigurationBuilder;
import com.ellelia.jtest.instrumentation.core.processors.collector.StaticDataScannerFactory;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IDataReader;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;
import com.ellelia.jtest.util.cf.Signature;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The instrumentation core on a small class compiled here: the static scanner's metadata, and the
 * line instrumentator's output loaded and run against a stand-in of the agent runtime.
 */
class CoreInstrumentationTest {

  // Line numbers below are those of this text.
  private static final String SAMPLE = String.join("\n",
      "package sample;",                               // 1
      "public class Sample {",                          // 2
      "  public int sign(int x) {",                     // 3
      "    if (x > 0) {",                               // 4
      "      return 1;",                                // 5
      "    }",                                          // 6
      "    return -1;",                                 // 7
      "  }",                                            // 8
      "  @Deprecated",                                  // 9
      "  public int twice(int x) {",                    // 10
      "    return 2 * x;",                              // 11
      "  }",                                            // 12
      "}");

  // Stands in for the agent runtime that instrumented classes call (not part of the tree).
  private static final String RUNTIME = String.join("\n",
      "package zenvador.com.ellelia.jtest.runtime;",
      "public class CoverageStorage {",
      "  public static int __sequenceNumber = 1;",
      "  public static boolean[] last;",
      "  public static boolean[] getCoverageArrayImpl(Integer classId, Integer maxLines) {",
      "    last = new boolean[maxLines.intValue()];",
      "    return last;",
      "  }",
      "}");

  /**
   * JUnit supplies a fresh directory for each test method, so reusing the "classes" name in
   * several tests never mixes outputs.
   */
  @TempDir
  Path _tmp;

  @Test
  void scannerCollectsLinesAndAnnotationsPerMethod() throws Exception {
    // The source is compiled with -g, so the class file carries the line table that the scanner
    // reads.
    File classes = compile("sample/Sample.java", SAMPLE, "classes");
    byte[] bytes = Files.readAllBytes(new File(classes, "sample/Sample.class").toPath());

    IClassData data = StaticDataScannerFactory.createStaticDataScanner(false).collectDataFor(bytes, 7).getData();

    assertEquals("sample/Sample", data.getClassName());
    assertEquals("Sample.java", data.getSourceFileName());
    Map<String, IMethodData> methods = data.getMethods().stream()
        .collect(Collectors.toMap(IMethodData::getName, Function.identity()));
    // Only three methods come back: the implicit constructor plus the two declared ones.
    assertEquals(Set.of("<init>", "sign", "twice"), methods.keySet());
    assertEquals(new TreeSet<>(Set.of(4, 5, 7)), new TreeSet<>(methods.get("sign").getExecutableLines()));
    assertEquals(Set.of(11), methods.get("twice").getExecutableLines());
    assertEquals(2, methods.get("<init>").getConstructorLine());
    // @Deprecated is kept in the class file, and its description is the JVM field descriptor of
    // the annotation type.
    assertEquals("Ljava/lang/Deprecated;", methods.get("twice").getAnnotations().get(0).getDescription());
    // The class id must equal JaCoCo's CRC64 of the unmodified bytes, so scanner ids agree with
    // ids JaCoCo computes for the same class.
    assertEquals(org.jacoco.core.internal.data.CRC64.classId(bytes), data.getCRC());
  }

  @Test
  void instrumentedClassRecordsExecutedLines() throws Exception {
    File classes = compile("sample/Sample.java", SAMPLE, "classes");
    File runtime = compile("zenvador/com/ellelia/jtest/runtime/CoverageStorage.java", RUNTIME, "runtime");
    // The input directory, the classpath and the loader below all point at the same classes
    // directory. The loader therefore only sees a recorded hit if the instrumented bytes are
    // written back there.
    InstrumentationConfiguration config = InstrumentationConfigurationBuilder.newBuilder()
        .inputs(Collections.singletonList(classes)).runtimeData(new File(_tmp.toFile(), "rt"))
        .classpathContainer(ClasspathContainer.newBuilder().add(classes).build()).doInstrument()
        // The runtime-handler mode reads fields the agent adds to JDK classes; the storage mode calls the runtime class.
        .useRuntimeHandler(false).build();

    // The input directory holds one class file, Sample.class, and doWork is expected to report 1.
    assertEquals(1, new ClassInstrumentator(config, ClassInstrumentator.Scope.Code).doWork());

    // With the platform loader as parent, the test's own classpath is hidden, so sample.Sample and
    // CoverageStorage load only from the two compiled directories.
    try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL(), runtime.toURI().toURL() },
        ClassLoader.getPlatformClassLoader())) {
      Class<?> sample = loader.loadClass("sample.Sample");
      Object instance = sample.getConstructor().newInstance();
      assertEquals(1, sample.getMethod("sign", int.class).invoke(instance, 5));
      // last is the array that getCoverageArrayImpl handed to the instrumented code. Reading it
      // through the same loader gets the very class the instrumented code called.
      boolean[] hits = (boolean[]) loader.loadClass("zenvador.com.ellelia.jtest.runtime.CoverageStorage")
          .getField("last").get(null);
      assertTrue(hits[4 - 1]);
      assertTrue(hits[5 - 1]);
      assertFalse(hits[7 - 1]);
      // twice was never called, so its only line, 11, stays false.
      assertFalse(hits[11 - 1]);
    }
  }

  @Test
  void instrumentedInterfaceRecordsExecutedLinesWithoutTheRuntimeHandler() throws Exception {
    // A static interface method has no instance, which is why the call below passes null as the
    // receiver.
    File classes = compile("sample/Twice.java", String.join("\n",
        "package sample;",
        "public interface Twice {",
        "  static int twice(int x) {",
        "    return 2 * x;", // 4
        "  }",
        "}"), "classes");
    File runtime = compile("zenvador/com/ellelia/jtest/runtime/CoverageStorage.java", RUNTIME, "runtime");
    InstrumentationConfiguration config = InstrumentationConfigurationBuilder.newBuilder()
        .inputs(Collections.singletonList(classes)).runtimeData(new File(_tmp.toFile(), "rt"))
        .classpathContainer(ClasspathContainer.newBuilder().add(classes).build()).doInstrument()
        .useRuntimeHandler(false).build();

    assertEquals(1, new ClassInstrumentator(config, ClassInstrumentator.Scope.Code).doWork());

    try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL(), runtime.toURI().toURL() },
        ClassLoader.getPlatformClassLoader())) {
      assertEquals(6, loader.loadClass("sample.Twice").getMethod("twice", int.class).invoke(null, 3));
      boolean[] hits = (boolean[]) loader.loadClass("zenvador.com.ellelia.jtest.runtime.CoverageStorage")
          .getField("last").get(null);
      assertTrue(hits[4 - 1]);
    }
  }

  @Test
  void scannerCollectsTheLinesOfARecord() throws Exception {
    // Compiling a record needs release 16 or later, which the --release 17 in compile provides.
    File classes = compile("sample/Square.java", String.join("\n",
        "package sample;",
        "public record Square(int side) {",
        "  public int area() {",
        "    return side * side;", // 4
        "  }",
        "}"), "classes");
    byte[] bytes = Files.readAllBytes(new File(classes, "sample/Square.class").toPath());

    IClassData data = StaticDataScannerFactory.createStaticDataScanner(false).collectDataFor(bytes, 7).getData();

    // Records also get generated members such as the accessor and equals, so the method is picked
    // out by name rather than by position.
    IMethodData area = data.getMethods().stream().filter(m -> "area".equals(m.getName())).findFirst().get();
    assertEquals(Set.of(4), area.getExecutableLines());
  }

  @Test
  void jacocoMetadataFileReadsBackAsTheCoverageBuilderReadsIt() throws Exception {
    File classes = compile("sample/Sample.java", SAMPLE, "classes");
    byte[] bytes = Files.readAllBytes(new File(classes, "sample/Sample.class").toPath());
    File metadata = new File(_tmp.toFile(), "metadata.kryo");
    // This configuration asks for metadata, not instrumentation, with JaCoCo enabled. It writes
    // the per-class data to the metadata file that the reader opens below.
    InstrumentationConfiguration config = InstrumentationConfigurationBuilder.newBuilder()
        .inputs(Collections.singletonList(classes)).metadata(metadata)
        .classpathContainer(ClasspathContainer.newBuilder().add(classes).build()).doMetadata().enableJacoco(true).build();

    assertEquals(1, new ClassInstrumentator(config, ClassInstrumentator.Scope.Code).doWork());

    // The ids and version that the coverage builder (DataMerger) accepts.
    IDataReader reader = DataFactoryProvider.createReader(metadata, new String[] { "CMD", "JCMD" }, 2);
    // One ClassData comes back for the one compiled class. Its id again equals JaCoCo's CRC64 of
    // the bytes read before processing.
    ClassData[] read = reader.readObject(ClassData.class);
    reader.finish();
    assertEquals(1, read.length);
    assertEquals(org.jacoco.core.internal.data.CRC64.classId(bytes), read[0].getClassId());
    IMethodData sign = read[0].getMethods().stream().filter(m -> "sign".equals(m.getName())).findFirst().get();
    assertEquals(new TreeSet<>(Set.of(4, 5, 7)), new TreeSet<>(sign.getExecutableLines()));
  }

  @Test
  void descriptorWithAClassTheLoaderCannotFind() {
    // The default (bootstrap) loader does not find a class of this project.
    String sig = "(Lcom/ellelia/jtest/instrumentation/CoreInstrumentationTest;I)V";
    // The trailing V of the descriptor maps to void.class.
    assertEquals(void.class, Signature.returnType(sig));
    // Its place holds null, and the parameters after it are kept.
    assertArrayEquals(new Class<?>[] { null, int.class, void.class }, Signature.parameterTypes(sig, null, true));
  }

  @Test
  void defaultValueOfAnArrayIsNull() {
    // defaultValue returns source text, not a value: for the int-array descriptor "[I" the text is
    // "null".
    assertEquals("null", Signature.defaultValue("[I"));
  }

  /**
   * Writes the source under src-<sDir>/<sPath> and compiles it into <sDir>, both inside the temp
   * directory, then returns the output directory. A nonzero javac exit code fails the test at
   * once. -g keeps line tables, and --release 17 fixes the class-file level and allows records and
   * static interface methods. ToolProvider returns null on a runtime without a compiler, so these
   * tests need a full JDK.
   */
  private File compile(String sPath, String sSource, String sDir) throws Exception {
    File src = new File(_tmp.toFile(), "src-" + sDir + "/" + sPath);
    src.getParentFile().mkdirs();
    Files.writeString(src.toPath(), sSource);
    File out = new File(_tmp.toFile(), sDir);
    out.mkdirs();
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    assertEquals(0, javac.run(null, null, null, "-g", "--release", "17", "-d", out.getPath(), src.getPath()));
    return out;
  }
}
