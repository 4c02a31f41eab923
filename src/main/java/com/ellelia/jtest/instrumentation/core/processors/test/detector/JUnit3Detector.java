/*
 * Recognizes JUnit 3 classes by reading only the class header. A class counts only when its direct
 * superclass is junit.framework.TestCase, so classes extending some other TestCase subclass are
 * not detected.
 */
package com.ellelia.jtest.instrumentation.core.processors.test.detector;

import com.ellelia.jtest.instrumentation.core.processors.test.TestFramework;

import org.objectweb.asm.ClassReader;

class JUnit3Detector implements IFrameworkDetector {
  public IDetectionResult detect(byte[] abClazz) {
    final ClassReader cr = new ClassReader(abClazz);
    String sSuperClassName = cr.getSuperName();
    if ("junit/framework/TestCase".equals(sSuperClassName)) {
      return Detected.getInstance();
    }
    return Undetected.getInstance();
  }
  public TestFramework getFramework() {
    return TestFramework.JUNIT3;
  }

}
