package com.ellelia.jtest.standards.checkers.xml;

/**
 * Bundle ID and XML analyzer specific constants.
 */
public interface IXMLAnalyzerConsts
{
  /** Analyzer bundle ID. */
  public static final String ANALYZER_ID = "com.ellelia.jtest.standards.checkers.xml";
  /** Analyzer description. */
  public static final String ANALYZER_MESSAGE = "Jtest static analysis analyzer - XML Rules";
  /** Version used when the bundle version cannot be determined. */
  public static final String ANALYZER_DEFAULT_VERSION = "10.0";
}
