/*
 * Member names and the descriptor ()[Z, a no-argument method returning boolean[], that the line
 * coverage instrumentators add and that LineInstrumentationDetector looks for.
 */
package com.ellelia.jtest.instrumentation.core.processors.line;

public interface ILineInstrumentationConstants {

  public static final String PER_CLASS_FIELD_NAME = "__class_id";
  public static final String MAX_LINES_FIELD = "__max_lines";

  public static final String GET_COV_ARRAY_METHOD_NAME = "__get_cov_array";
  public static final String GET_COV_ARRAY_DESC = "()[Z";
}
