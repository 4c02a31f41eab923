/*
 * Instruments test classes. Each class is first scanned for metadata, then left alone if it
 * already has a marker field or if no test framework is recognized in its bytes. Otherwise it is
 * passed to the framework-specific instrumentator that the factory returns. When JaCoCo is enabled
 * in the configuration, the class id in the scanned data is replaced by the id found in JaCoCo's
 * class dump directory, or by the CRC64 of the class bytes when no dump file matches. newInstance
 * returns a BlankInstrumentator instead whenever skipCoverage() is true.
 */
package zenvador.com.parasoft.instrumentation.core.main;

import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;

import java.io.File;
import java.math.BigInteger;

import javax.annotation.Nonnull;

import org.jacoco.agent.rt.internal_4742761.core.internal.data.CRC64;

import zenvador.com.parasoft.instrumentation.core.api.ICollectedInfo;
import zenvador.com.parasoft.instrumentation.core.internal.api.InstrumentationConfiguration;
import zenvador.com.parasoft.instrumentation.core.processors.test.ITestInstrumentator;
import zenvador.com.parasoft.instrumentation.core.processors.test.TestFramework;
import zenvador.com.parasoft.instrumentation.core.processors.test.TestInstrumentatorFactory;
import zenvador.com.parasoft.instrumentation.core.processors.test.detector.TestFrameworkDetector;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;
import zenvador.org.objectweb.asm.ClassReader;
import zenvador.org.objectweb.asm.tree.ClassNode;
import zenvador.org.objectweb.asm.tree.FieldNode;

public class TestInstrumentator extends AbstractInstrumentator {
  private final MetadataScanner _metadataScanner;

  private TestInstrumentator(@Nonnull InstrumentationConfiguration configuration,
      MetadataScanner metadataScanner) {
    super(configuration);
    this._metadataScanner = metadataScanner;
  }

  public static AbstractInstrumentator newInstance(@Nonnull InstrumentationConfiguration configuration) {
    if (skipCoverage()) {
      return new BlankInstrumentator(configuration);
    }
    return new TestInstrumentator(configuration, new MetadataScanner());
  }

  @Override
  public void finish() {
  }

  @Override
  public boolean init() {
    return true;
  }

  @Override
  public byte[] processClass(@Nonnull byte[] clazz, int classNameHash) {
    // The scan runs before any of the skip checks, so every class passed in is scanned, including
    // classes for which null is returned.
    ICollectedInfo info = this._metadataScanner.scan(clazz, classNameHash);

    if (isClassAlreadyInstrumented(clazz)) return null;
    final TestFramework testFramework = TestFrameworkDetector.recognizeFramework(clazz);
    if (TestFramework.UNRECOGNIZED.equals(testFramework)) return null;
    final ITestInstrumentator testInstrumentator = TestInstrumentatorFactory
      .getTestInstrumentatorFor(testFramework);
    // The class bytes are parsed again here only to get the internal (slash-separated) name that
    // is passed to the framework instrumentator.
    return testInstrumentator.instrument(clazz, new ClassReader(clazz).getClassName(), fixIdIfJacoco(clazz, info.getData()));
  }

  /**
   * Only acts when JaCoCo is enabled. It casts to the concrete ClassData, so any other IClassData
   * implementation fails with a ClassCastException. The id is taken from the first listed file in
   * the class's package directory under the dump dir whose name starts with the simple name plus a
   * dot.
   */
  protected IClassData fixIdIfJacoco(byte[] clazz, IClassData classData) {
    if (this._configuration.isJacocoEnabled()) {
      File jacocoDumpClassesDir = this._configuration.getJacocoDumpClassesDir();
      String classFQName = classData.getClassName();
      String classNameWithDot = findClassName(classFQName) + ".";
      File f = new File(jacocoDumpClassesDir.getAbsolutePath() + "/" + classFQName).getParentFile();
      File[] listFiles = f.listFiles();
      if (listFiles != null) {
        for (File c : listFiles) {
          if (c.getName().startsWith(classNameWithDot)) {
            int len = c.getName().length();
            // The id is the 16 characters that end six characters before the end of the name. For
            // example, "Foo.0123456789abcdef.class" has length 26, so substring(4, 20) gives
            // "0123456789abcdef". longValue keeps the low 64 bits, so ids above 7fffffffffffffff
            // become negative. A non-hex substring throws NumberFormatException.
            String classIdAsString = c.getName().substring(len - 21 - 1, len - 5 - 1);
            long classId = new BigInteger(classIdAsString, 16).longValue();
            ClassData clazzData = (ClassData) classData;
            clazzData.setClassId(classId);
            return classData;
          }
        }
      }
      RuntimeLogger.debug("class file: " + classFQName + " was not found in "
          + jacocoDumpClassesDir.getAbsolutePath());
      ClassData clazzData = (ClassData) classData;
      // Reached when the package directory is missing or holds no matching file. The id is then
      // computed from the class bytes themselves.
      clazzData.setClassId(CRC64.classId(clazz));
    }
    return classData;
  }

  /**
   * Example: "a/b/Foo" gives "Foo". A name with no slash, or one that ends in a slash, is returned
   * unchanged.
   */
  private String findClassName(String fqName) {
    int dotIndex = fqName.lastIndexOf('/');
    return (dotIndex >= 0 && (dotIndex + 1) != fqName.length()) ? fqName.substring(dotIndex + 1) : fqName;
  }

  private static ClassNode fillClassTree(byte[] abClazz) {
    final ClassReader cr = new ClassReader(abClazz);
    final ClassNode classNode = new ClassNode();
    cr.accept(classNode, 0);
    return classNode;
  }

  /**
   * Parses the whole class into a tree and reports true if any field has one of the two marker
   * names, so a class is never instrumented twice.
   */
  private static boolean isClassAlreadyInstrumented(byte[] abClazz) {
    final ClassNode classNode = fillClassTree(abClazz);
    for (FieldNode fieldNode : classNode.fields) {
      if ("__jtest_test_class_marker".equals(fieldNode.name) || "__instrumented_marker".equals(fieldNode.name))
        return true;
    }
    return false;
  }
}
