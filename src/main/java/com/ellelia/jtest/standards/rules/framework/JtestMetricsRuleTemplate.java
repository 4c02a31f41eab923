package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Class represents the template of RULES_METRICS. Defines additional properties for use in
 * metrics.
 */
public class JtestMetricsRuleTemplate extends JtestRuleTemplate {

  public JtestMetricsRuleTemplate( String sCategoryId, String sRuleId, String sRuleClass,
                                   int iSeverity, String sHeader,
                                   String sFlag ) {
    super(sCategoryId, sRuleId, sRuleClass, iSeverity, sHeader, sFlag);
    // -1 only means no default was given. Use the has* flags instead, since a setter can also
    // store -1.
    _defaultUpperThreshold = -1;
    _defaultLowerThreshold = -1;
    // These boundary values are returned even when hasUpperThresholdBoundary() or
    // hasLowerThresholdBoundary() is false.
    _upperThresholdBound = 1;
    _lowerThresholdBound = 0;
  }

  /**
   * Every setter also raises its has* flag, and nothing resets it. No ordering between lower and
   * upper values is enforced.
   */
  public final void setDefaultUpperThreshold( final int iDUT ) {
    _defaultUpperThreshold = iDUT;
    _hasDefaultUpperThreshold = true;
  }

  public final void setUpperThresholdBoundary( final int iUTB ) {
    _upperThresholdBound = iUTB;
    _hasUpperThresholdBound = true;
  }

  /** @return true if metric rule has upper threshold boundary */
  public final boolean hasUpperThresholdBoundary() {
    return _hasUpperThresholdBound;
  }

  /** @return default upper bound for metric rule */
  public final int getUpperThresholdBoundary() {
    return _upperThresholdBound;
  }

  /** @return default upper threshold for metric rule */
  public final int getDefaultUpperThreshold() {
    return _defaultUpperThreshold;
  }

  /** @return true if metric rule has default upper threshold */
  public final boolean hasDefaultUpperThreshold() {
    return _hasDefaultUpperThreshold;
  }

  public final void setDefaultLowerThreshold( final int iDLT ) {
    _defaultLowerThreshold = iDLT;
    _hasDefaultLowerThreshold = true;
  }

  public final void setLowerThresholdBoundary( final int iLTB ) {
    _lowerThresholdBound = iLTB;
    _hasLowerThresholdBound = true;
  }

  /** @return default lower bound for metric rule */
  public final int getLowerThresholdBoundary() {
    return _lowerThresholdBound;
  }

  /** @return true if metric rule has lower threshold boundary */
  public final boolean hasLowerThresholdBoundary() {
    return _hasLowerThresholdBound;
  }

  /** @return default lower threshold for metric rule */
  public final int getDefaultLowerThreshold() {
    return _defaultLowerThreshold;
  }

  /** @return true if metric rule has default lower threshold */
  public final boolean hasDefaultLowerThreshold() {
    return _hasDefaultLowerThreshold;
  }

  private int _defaultUpperThreshold;
  private boolean _hasDefaultUpperThreshold = false;
  private int _upperThresholdBound;
  private boolean _hasUpperThresholdBound = false;
  private int _defaultLowerThreshold;
  private boolean _hasDefaultLowerThreshold = false;
  private int _lowerThresholdBound;
  private boolean _hasLowerThresholdBound = false;

}
