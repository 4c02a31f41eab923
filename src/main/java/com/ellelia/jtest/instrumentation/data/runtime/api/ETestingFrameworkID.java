package com.ellelia.jtest.instrumentation.data.runtime.api;

import java.io.Serializable;

/**
 * ID of testing framework being used
 */
public enum ETestingFrameworkID implements Serializable {
  /**
   * Unknown testing framework
   */
  UNKNOWN,
  /** 
   * JUnit 3.x testing framework 
   */
  JUNIT3,
  /**
   * JUnit 4.x testing framework
   */
  JUNIT4,
  /**
   * JUnit 5.x testing framework
   */
  JUNIT5,
}
