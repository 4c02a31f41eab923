/*
 * Positive detection result: getInstance builds a new stateless instance on each call, and
 * getResult always answers DETECTED.
 */
package com.ellelia.jtest.instrumentation.core.processors.test.detector;

class Detected implements IFrameworkDetector.IDetectionResult {

  private Detected() {
  }
  public static Detected getInstance() {
    return new Detected();
  }
  public IFrameworkDetector.IDetectionResult.DetectionResult getResult() {
    return IFrameworkDetector.IDetectionResult.DetectionResult.DETECTED;
  }

}
