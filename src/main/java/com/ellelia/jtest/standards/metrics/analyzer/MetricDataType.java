/*
 * Fixed set of named kinds of data a metric can produce, in the pre-enum constant-object style.
 * Each constant is one instance whose toString returns the description it was built with. The
 * protected constructor lets this package and subclasses define further kinds. Since equals is not
 * overridden, kinds compare by identity, so two instances built with the same description are
 * still different and callers should compare against the constants themselves.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * Enumerates various data types possibly produced by metrics.
 */
public class MetricDataType {

  // Java metrics data types

  public static final MetricDataType METHOD_CYCLOMATIC_COMPLEXITY = new MetricDataType( "METHOD_CYCLOMATIC_COMPLEXITY" );
  public static final MetricDataType METHOD_NO_OF_CODE_LINES = new MetricDataType( "METHOD_NO_OF_CODE_LINES" );
  public static final MetricDataType METHOD_NO_OF_COMMENT_LINES = new MetricDataType( "METHOD_NO_OF_COMMENT_LINES" );
  public static final MetricDataType METHOD_MAX_NESTED_DEPTH = new MetricDataType( "METHOD_MAX_NESTED_DEPTH" );
  public static final MetricDataType TYPE_MAINTAINABILITY_INDEX = new MetricDataType( "TYPE_MAINTAINABILITY_INDEX" );
  public static final MetricDataType TYPE_METHODS_USING_FIELDS = new MetricDataType( "TYPE_METHODS_USING_FIELDS" );
  public static final MetricDataType TYPE_NO_OF_CODE_LINES = new MetricDataType( "TYPE_NO_OF_CODE_LINES" );
  public static final MetricDataType TYPE_NO_OF_COMMENT_LINES = new MetricDataType( "TYPE_NO_OF_COMMENT_LINES" );
  public static final MetricDataType TYPE_NO_OF_OPERATORS = new MetricDataType( "TYPE_NO_OF_OPERATORS" );
  public static final MetricDataType TYPE_NO_OF_OPERANDS = new MetricDataType( "TYPE_NO_OF_OPERANDS" );
  public static final MetricDataType TYPE_VARIABLE_REFERENCE_CLASSES = new MetricDataType( "TYPE_VARIABLE_REFERENCE_CLASSES" );
  public static final MetricDataType TYPE_METHOD_REFERENCE_CLASSES = new MetricDataType( "TYPE_METHOD_REFERENCE_CLASSES" );
  public static final MetricDataType TYPE_NUMBER_OF_REMOTE_METHODS = new MetricDataType( "TYPE_NUMBER_OF_REMOTE_METHODS" );
  /**
   * The two coupling kinds are package-level; the kinds above concern methods or types.
   */
  public static final MetricDataType PACKAGE_AFFERENT_COUPLING = new MetricDataType( "PACKAGE_AFFERENT_COUPLING" );
  public static final MetricDataType PACKAGE_EFFERENT_COUPLING = new MetricDataType( "PACKAGE_EFFERENT_COUPLING" );

  /**
   * The only state; returned unchanged by toString.
   */
  private final String _sDescription;

  protected MetricDataType( String sDescription )
  {
    _sDescription = sDescription;
  }

  @Override
  public String toString()
  {
    return _sDescription;
  }
}
