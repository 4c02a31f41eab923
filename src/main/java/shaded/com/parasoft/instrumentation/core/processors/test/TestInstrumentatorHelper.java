/*
 * Rewrites a class's bytecode with ASM: it parses the bytes into a ClassNode tree, asks the
 * recognizer to classify each concrete method, lets the method instrumentator insert calls at the
 * start of matching methods, then adds a marker field and serializes the tree. The result is null
 * when no test method was found, so callers keep the original bytes. One helper instance is
 * created per call and holds only the recognizer and instrumentator pair.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

import java.io.File;
import java.util.List;

import shaded.com.parasoft.instrumentation.core.processors.common.ModifiedClassWriter;
import shaded.com.parasoft.instrumentation.core.util.ClassWriterUtils;
import shaded.com.parasoft.instrumentation.util.TestIdEncDecUtil;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.ClassWriter;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.tree.ClassNode;
import shaded.org.objectweb.asm.tree.FieldNode;
import shaded.org.objectweb.asm.tree.MethodNode;

class TestInstrumentatorHelper {
  private final ITestInstrumentator.IMethodInstrumentator _instrumentator;
  private final ITestInstrumentator.IMethodRecognizer _recognizer;

  private TestInstrumentatorHelper(ITestInstrumentator.IMethodRecognizer recognizer, ITestInstrumentator.IMethodInstrumentator instrumentator) {
    _recognizer = recognizer;
    _instrumentator = instrumentator;
  }

  /**
   * Entry point used by the framework instrumentators: a default TestMethodInstrumentator and no
   * source file, so test ids are encoded with a null file.
   */
  static byte[] instrument(byte[] abOriginalBytecode, ITestInstrumentator.IMethodRecognizer recognizer, String sClassFQName) {
    return instrument(abOriginalBytecode, recognizer, new TestMethodInstrumentator(), null, sClassFQName);
  }
  
  static byte[] instrument(byte[] abOriginalBytecode, ITestInstrumentator.IMethodRecognizer recognizer, ITestInstrumentator.IMethodInstrumentator methodInstrumentator, File file, String sClassFQName) {
    ClassReader cr;
    ClassNode classNode;
    cr = new ClassReader(abOriginalBytecode);
    classNode = new ClassNode();
    // Flags 0 keeps debug info and stack map frames in the tree as read.
    cr.accept(classNode, 0);

    @SuppressWarnings("unchecked")
    List<MethodNode> methods = classNode.methods;
    
    TestInstrumentatorHelper helper = new TestInstrumentatorHelper(recognizer, methodInstrumentator);
    // A zero count covers both no recognized test method and an empty method list; lifecycle
    // methods alone never cause the class to be rewritten.
    if (helper.instrument(methods, file, sClassFQName) == 0) {
      return null;
    }

    // Added only after at least one test method was instrumented.
    addTestInstrumentationMarker(classNode);

    return produceBytecode(cr, classNode);
  }

  private static void addTestInstrumentationMarker(ClassNode classNode) {
    // The class must not already declare a field of this name, or the output would hold two fields
    // with the same name and descriptor I.
    FieldNode fieldNode = new FieldNode(Opcodes.ACC_PRIVATE + Opcodes.ACC_STATIC + Opcodes.ACC_FINAL + Opcodes.ACC_SYNTHETIC, ITestInstrumentator.INSTRUMENTED_MARKER, "I", null, 0);
    classNode.fields.add(fieldNode);
  }
  
  /**
   * Returns the number of test methods instrumented. A method matching several categories receives
   * each insertion in turn, each placed at the start of the body, so the later insertion runs
   * first: a test method also marked AfterClass would call beginAfterClass before beginTest.
   */
  private int instrument(List<MethodNode> methods, File file, String sFullyQualifiedName) {
    int processedMethods = 0;
    for (MethodNode method : methods) {
      // abstract and native methods have no body to instrument
      if ((method.access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) > 0) {
        continue;
      }

      if (_recognizer.isTestMethod(method)) {
        processTestMethod(method, file, sFullyQualifiedName);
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
  

  private void processTestMethod(MethodNode methodNode, File file, String sFullyQualifiedName) {
    _instrumentator.instrumentTestMethod(methodNode, createTestId(file, sFullyQualifiedName, methodNode));
  }
  

  /**
   * The id is built from the file, class name and method name only, so overloads sharing a test
   * name get the same id.
   */
  private static String createTestId(File file, String sFullyQualifiedName, MethodNode methodNode) {
    return TestIdEncDecUtil.encode(file, sFullyQualifiedName, methodNode.name);
  }

  private static byte[] produceBytecode(ClassReader cr, ClassNode classNode) {
    ClassWriter cw;
    // Frames are recomputed only for class versions ClassWriterUtils says need them; otherwise
    // COMPUTE_MAXS still recomputes max stack, which the inserted LDC push of a test id can raise.
    boolean computeFrames = ClassWriterUtils.shouldComputeFrames(classNode.version);
    if (computeFrames) {
      cw = ModifiedClassWriter.defaultWriter(cr, ClassWriter.COMPUTE_FRAMES);
    } else {
      cw = ModifiedClassWriter.defaultWriter(cr, ClassWriter.COMPUTE_MAXS);
    }

    classNode.accept(cw);

    return cw.toByteArray();
  }
}
