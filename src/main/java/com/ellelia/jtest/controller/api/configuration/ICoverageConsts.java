/*
 * Three string constants sharing the "coverage." prefix, one each for metadata, runtime data and
 * XML.
 */
package com.ellelia.jtest.controller.api.configuration;

/**
 * Constants for coverage.
 *
 */
public interface ICoverageConsts {

  public static final String COVERAGE_METADATA = "coverage.metadata";
  public static final String COVERAGE_RUNTIME_DATA = "coverage.runtime";
  public static final String COVERAGE_XML = "coverage.xml";

}
