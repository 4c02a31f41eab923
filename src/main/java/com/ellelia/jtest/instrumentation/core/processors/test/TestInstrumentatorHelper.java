/*
 * Rewrites a test class's bytecode so that its test and lifecycle methods report events when
 * entered. The bytes are parsed into an ASM tree, the recognizer classifies each concrete method,
 * and the method instrumentator puts a call at the start of each matching method. The number of
 * test methods found decides the outcome. With none, null is returned and every change to the tree
 * is dropped. Otherwise a static marker field is added, the tree is written back to bytes, and
 * both versions are dumped when debug logging is on.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.util.InstrumentatorHelper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;

import java.io.File;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Use this class to instrument a test class. It depends on {link IMethodInstrumentator}
 * for single method modifications. See { link TestMethodInstrumentator} for details
 */
class TestInstrumentatorHelper {
  private final ITestInstrumentator.IMethodInstrumentator _instrumentator;
  private final ITestInstrumentator.IMethodRecognizer _recognizer;

  private TestInstrumentatorHelper(ITestInstrumentator.IMethodRecognizer recognizer, ITestInstrumentator.IMethodInstrumentator instrumentator) {
    _recognizer = recognizer;
    _instrumentator = instrumentator;
  }

  /**
   * Uses the standard TestMethodInstrumentator and passes no source file, so test ids are encoded
   * with a null file.
   */
  static byte[] instrument(byte[] abOriginalBytecode, ITestInstrumentator.IMethodRecognizer recognizer, String sClassFQName, ICollectedInfo classInfo) {
    return instrument(abOriginalBytecode, recognizer, new TestMethodInstrumentator(), null, sClassFQName, classInfo);
  }
  static byte[] instrument(byte[] abOriginalBytecode, ITestInstrumentator.IMethodRecognizer recognizer, ITestInstrumentator.IMethodInstrumentator methodInstrumentator, File file, String sClassFQName, ICollectedInfo classInfo) {


    final ClassReader cr = new ClassReader(abOriginalBytecode);
    final ClassNode classNode = new ClassNode();
    // Stack map frames are skipped on reading, so the tree holds none that the prepended code
    // could contradict.
    cr.accept(classNode, ClassReader.SKIP_FRAMES);

    @SuppressWarnings("unchecked")
    List<MethodNode> methods = classNode.methods;

    // Ids of the ASM scanner are int values (name hash rehashed with the max line).
    final int classId = (int) classInfo.getData().getClassId();
    TestInstrumentatorHelper helper = new TestInstrumentatorHelper(recognizer, methodInstrumentator);

    // Only test methods are counted, so lifecycle methods alone never make the class count as
    // instrumented.
    int instrumentedMethodsCount = helper.instrument(methods, file, sClassFQName, classId);

    // Changes already made to lifecycle methods in this tree are discarded along with it.
    if (instrumentedMethodsCount == 0) {
    // do not instrument this class, as it has no test methods.
      return null;
    }

    addTestInstrumentationMarker(classNode);
    byte[] instrumentedByteCode = InstrumentatorHelper.produceBytecode(cr, classNode);
    if (RuntimeLogger.isDebugOn()) {
      InstrumentatorHelper.printPrettyCode(abOriginalBytecode, sClassFQName, "original_classes");
      InstrumentatorHelper.printPrettyCode(instrumentedByteCode, sClassFQName, "instrumented_classes");
    }
    return instrumentedByteCode;
  }

  @SuppressWarnings("unchecked")
  private static void addTestInstrumentationMarker(ClassNode classNode) {
    FieldNode fieldNode = new FieldNode(getVisibilityModifier(classNode) + Opcodes.ACC_STATIC + Opcodes.ACC_SYNTHETIC + Opcodes.ACC_FINAL, "__jtest_test_class_marker", "I", null, 0);
    classNode.fields.add(fieldNode);
  }

  /**
   * The JVM requires interface fields to be public, static and final, so interfaces get a public
   * marker and every other class gets a private one.
   */
  private static int getVisibilityModifier(ClassNode classNode) {
    return (classNode.access & Opcodes.ACC_INTERFACE) != 0 ? Opcodes.ACC_PUBLIC : Opcodes.ACC_PRIVATE;
  }

  private int instrument(List<MethodNode> methods, File file, String sFullyQualifiedName, int classId) {
    int processedMethods = 0;
    for (MethodNode method : methods) {

      // abstract and native methods have no code to instrument
      if (((Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE) & method.access) > 0) {
        continue;
      }

      // A method can match several roles and gets one block per role. Each block goes at the very
      // start, so the last one added runs first: a method that is both a test and a before method
      // fires the before method event ahead of its test events.
      if (_recognizer.isTestMethod(method)) {
        processTestMethod(method, file, sFullyQualifiedName, classId, _recognizer.isTestMethodInstrEnabled());
        processedMethods++;
      }
      if (_recognizer.isAfterClassMethod(method)) {
        _instrumentator.instrumentAfterClass(method);
      }
      if (_recognizer.isBeforeClassMethod(method)) {
        _instrumentator.instrumentBeforeClass(method);
      }
      if (_recognizer.isBeforeMethod(method)) {
        _instrumentator.instrumentBeforeMethod(method);
      }

    }
    return processedMethods;
  }

  /**
   * The runtime info block goes in first and the begin event block second, so at run time the
   * begin event comes first.
   */
  private void processTestMethod(MethodNode methodNode, File file, String sFullyQualifiedName, int classId, boolean isTestMethodIstrEnabled) {
    _instrumentator.addRuntimeTestInfo(methodNode, classId);
    if (isTestMethodIstrEnabled) {
      _instrumentator.instrumentTestMethod(methodNode, createTestId(file, sFullyQualifiedName, methodNode));
    }

  }
  /**
   * The id comes only from the file, the class name and the method name, so overloaded test
   * methods of one class produce it from identical inputs.
   */
  private static String createTestId(File file, String sFullyQualifiedName, MethodNode methodNode) {
    return TestIdEncDecUtil.encode(file, sFullyQualifiedName, methodNode.name);
  }
}
