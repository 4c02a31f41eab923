/*
 * Negative detection result: getInstance returns a new stateless instance each time, and getResult
 * always answers UNDETECTED.
 */
package com.ellelia.jtest.instrumentation.core.processors.test.detector;

class Undetected implements IFrameworkDetector.IDetectionResult {
  private Undetected() {
  }

  public static Undetected getInstance() {
    return new Undetected();
  }
  public IFrameworkDetector.IDetectionResult.DetectionResult getResult() {
    return IFrameworkDetector.IDetectionResult.DetectionResult.UNDETECTED;
  }

}
