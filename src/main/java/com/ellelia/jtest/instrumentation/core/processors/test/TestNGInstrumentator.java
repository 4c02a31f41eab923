/*
 * Instruments TestNG classes by matching TestNG annotation descriptors on methods, then passes the
 * class to the shared helper with the standard method instrumentator. Test-method events are
 * always enabled, so every @Test method gets both the runtime info event and the begin event.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;

import java.util.List;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.MethodNode;

class TestNGInstrumentator implements ITestInstrumentator {
  /**
   * One stateless recognizer is reused for every class.
   */
  private final IMethodRecognizer _recognizer;

  public TestNGInstrumentator() {
    _recognizer = new TestNGMethodRecognizer();
  }

  public TestFramework getFramework() {
    return TestFramework.TEST_NG;
  }

  public IMethodRecognizer getMethodRecognizer() {
    return _recognizer;
  }

  public byte[] instrument(byte[] bytecode, String sClassFQName, ICollectedInfo classInfo) {
    return TestInstrumentatorHelper.instrument(bytecode, _recognizer, sClassFQName, classInfo);
  }

  static class TestNGMethodRecognizer implements IMethodRecognizer {
    public boolean isAfterClassMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, "Lorg/testng/annotations/AfterClass;");

    }

    public boolean isBeforeClassMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, "Lorg/testng/annotations/BeforeClass;");

    }

    public boolean isBeforeMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, "Lorg/testng/annotations/BeforeMethod;");
    }

    public boolean isTestMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, "Lorg/testng/annotations/Test;");
    }

    public boolean isTestMethodInstrEnabled() {
      return true;
    }

    @SuppressWarnings("unchecked")
    private static boolean isAnnotationPresent(MethodNode methodNode, String orgJunitTestAnnotation) {
      List<AnnotationNode> visibleAnnotations = methodNode.visibleAnnotations;
      if (visibleAnnotations == null) {
        return false;
      }
      for (AnnotationNode annotationNode : visibleAnnotations) {
        if (orgJunitTestAnnotation.equals(annotationNode.desc)) {
          return true;
        }
      }
      return false;
    }
  }
}
