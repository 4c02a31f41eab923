package com.ellelia.jtest.standards.utils;

/**
 * Interface for test configuration constants. <br>
 */
public interface ITestConfigurationConstants {
  // static analysis for detecting fields injected into classes using annotations
  public static final String INJECTED_METH_ANN_PROPERTY = "jtest.static.injected.method.annotations";
  public static final String INJECTED_FIELD_ANN_PROPERTY = "jtest.static.injected.field.annotations";
  public static final String INJECTED_PARAM_ANN_PROPERTY = "jtest.static.injected.parameter.annotations";
}
