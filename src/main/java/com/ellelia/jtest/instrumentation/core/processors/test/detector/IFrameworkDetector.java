/*
 * Contract for recognizing one test framework from raw class bytes: detect reports DETECTED or
 * UNDETECTED, and getFramework names the framework a positive result stands for.
 */
package com.ellelia.jtest.instrumentation.core.processors.test.detector;

import com.ellelia.jtest.instrumentation.core.processors.test.TestFramework;

/**
 * Framework detector should always return an IDetectionResult instance
 * 
 */
public interface IFrameworkDetector {

  IDetectionResult detect(byte[] abClazz);

  TestFramework getFramework();

  interface IDetectionResult {
    public enum DetectionResult {
      DETECTED, UNDETECTED
    }

    DetectionResult getResult();
  }
}
