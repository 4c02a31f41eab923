/*
 * Maps four metrics that count operands and operators to headers, severity 3, short ids and
 * estimator classes. It has the same shape as EMetrics but is a separate enum, so
 * EMetrics.values() does not include these entries. getEstimator builds a new estimator
 * reflectively, or logs the failure and returns null. getMetricId adds the METRIC. prefix to the
 * short id.
 */
package com.ellelia.jtest.standards.metrics.analyzer.internal.osgi;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricEstimator;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfDistinctOperands;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfDistinctOperators;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfOperands;
import com.ellelia.jtest.standards.metrics.analyzer.estimators.NumOfOperators;

/**
 * Enumeration of metric estimators. Does metric id mapping.
 */

public enum ETestMetrics implements IJtestLogger {

  NUM_OF_OPERANDS( "Number Of Operands", 3, "NOOD", NumOfOperands.class ),
  
  NUM_OF_OPERATORS( "Number Of Operators", 3, "NOOP", NumOfOperators.class ),
  
  NUM_OF_DISTINCT_OPERANDS( "Number Of Distinct Operands", 3, "NODOD", NumOfDistinctOperands.class ),
  
  NUM_OF_DISTINCT_OPERATORS( "Number Of Distinct Operators", 3, "NODOP", NumOfDistinctOperators.class );
  
  /**
   * The id is kept without its prefix, so getMetricId turns NOOD into METRIC.NOOD.
   */
  ETestMetrics( String sHeader, int severity, String id, Class<? extends IMetricEstimator> clazz ){
    _sHeader = sHeader;
    _severity = severity;
    _estimatorClass = clazz;
    _id = id;
  }
    
  /**
   * Returns new metric estimator.
   * 
   * @return metric estimator
   */
  public IMetricEstimator getEstimator(){
    try {
      return _estimatorClass.newInstance();
    } catch ( InstantiationException e ) {
      // Instantiation failures are logged through warnTrace and end in a null return, so callers
      // must check the result.
      warnTrace( e );
    } catch ( IllegalAccessException e ) {
      warnTrace( e );
    }
    return null;
  }

  /**
   * Returns report header.
   * 
   * @return report header
   */
  public String getHeader(){
    return _sHeader;
  }

  /**
   * Returns eRule severity.
   * 
   * @return eRule severity
   */
  public int getSeverity(){
    return _severity;
  }

  /**
   * Returns metric id.
   * 
   * @return metric id
   */
  public String getMetricId() {
    return "METRIC." + _id; //$NON-NLS-1$
  }

  /**
   * The fields are final and fixed for each constant when it is constructed.
   */
  private final String _sHeader;
  private final int _severity;
  private final Class<? extends IMetricEstimator> _estimatorClass;
  private final String _id;
}
