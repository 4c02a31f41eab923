/*
 * Contract for a per-framework bytecode rewriter: a recognizer classifies each method of a class,
 * a method instrumentator inserts calls into the methods it picks, and instrument returns the
 * rewritten class bytes.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

import shaded.org.objectweb.asm.tree.MethodNode;

public interface ITestInstrumentator {

  TestFramework getFramework();
  
  IMethodRecognizer getMethodRecognizer();
  
  /**
   * Implementations in this package return null when nothing was changed, so callers must keep the
   * original bytes in that case.
   */
  byte[] instrument(byte[] aOriginalBytecode, String sClassFQName);
  
  
  /**
   * Name of the synthetic static int field added to each rewritten class.
   */
  static final String INSTRUMENTED_MARKER = "__instrumented_marker";
  
  static interface IMethodRecognizer {
    boolean isTestMethod(MethodNode methodNode);
    boolean isBeforeMethod(MethodNode methodNode);
    boolean isBeforeClassMethod(MethodNode methodNode);
    boolean isAfterClassMethod(MethodNode methodNode);
  }

  static interface IMethodInstrumentator {
    void instrumentTestMethod(MethodNode methodNode, String sTestId);
    void instrumentBeforeMethod(MethodNode methodNode);
    void instrumentBeforeClass(MethodNode methodNode);
    void instrumentAfterClass(MethodNode methodNode);
  }
}
