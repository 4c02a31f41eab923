/*
 * Adapts a generic static-analyzer preference set to the metrics analyzer. The constructor builds
 * a single delegate from the application context under the "metrics" prefix, and most methods
 * forward to it unchanged. Only isMetricEnabled and isAnalyzerEnabled add logic, and both read the
 * delegate's test configuration on top of its own settings. All state lives in that one final
 * delegate, so the object is ready to use as soon as it is constructed.
 */
package com.ellelia.jtest.standards.metrics.analyzer.configuration;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.preferences.StaticAnalyzerPreferencesBuilder;
import com.ellelia.xtest.common.parallel.ParallelPreferences;

import javax.annotation.Nonnull;

public class MetricsAnalyzerPreferences implements IMetricsAnalyzerPreferences {

  /**
   * Delegate that holds every preference value; it is assigned once in the constructor and never
   * replaced.
   */
  private final IStaticAnalyzerPreferences _staticAnalyzerPreferences;

  /**
   * Constructs a new instance from the specified application context.
   *
   * @param context Jtest application context
   */
  public MetricsAnalyzerPreferences(IJtestApplicationContext context) {
    _staticAnalyzerPreferences = StaticAnalyzerPreferencesBuilder.fromContext(context, IMetricsAnalyzerPreferencesConstants.PREFIX);
  }

  @Override
  public String getAnalyzerPrefix() {
    return _staticAnalyzerPreferences.getAnalyzerPrefix();
  }

  @Override
  public boolean getBoolean(String sKey) {
    return _staticAnalyzerPreferences.getBoolean(sKey);
  }

  @Override
  public IFormattingPreferences getFormattingSettings() {
    return _staticAnalyzerPreferences.getFormattingSettings();
  }

  @Override
  public int getGroupProcessingLimit() {
    return _staticAnalyzerPreferences.getGroupProcessingLimit();
  }

  @Override
  public int getInt(String sKey) {
    return _staticAnalyzerPreferences.getInt(sKey);
  }

  @Override
  public ParallelPreferences getParallelPreferences() {
    return _staticAnalyzerPreferences.getParallelPreferences();
  }

  @Override
  public int getSimultaneousProcessingLimit() {
    return _staticAnalyzerPreferences.getSimultaneousProcessingLimit();
  }

  @Override
  public String getString(String sKey) {
    return _staticAnalyzerPreferences.getString(sKey);
  }

  @Override
  public ITestConfigurationFacade getTestConfiguration() {
    return _staticAnalyzerPreferences.getTestConfiguration();
  }

  @Override
  public boolean isCacheEnabled() {
    return _staticAnalyzerPreferences.isCacheEnabled();
  }

  @Override
  public boolean isParallelEnabled() {
    return _staticAnalyzerPreferences.isParallelEnabled();
  }

  @Override
  public boolean isMetricEnabled(@Nonnull String sMetricId) {
    // Calling equalsIgnoreCase on the literal means a missing (null) setting gives false and falls
    // through instead of throwing. Any letter case matches, so "ALL" also turns on every metric.
    if ("all".equalsIgnoreCase(
        _staticAnalyzerPreferences.getTestConfiguration().getString("jtest.metrics.rules"))) {
      return true;
    }
    // Otherwise each metric id is used directly as a boolean key in the test configuration; for
    // example isMetricEnabled("METRIC.CC") reads the key "METRIC.CC".
    return _staticAnalyzerPreferences.getTestConfiguration().getBoolean(sMetricId);
  }

  @Override
  public boolean isAnalyzerEnabled() {
    // Only an explicit "false" in any case turns this state off. A null, an empty string or other
    // text such as "no" leaves it on.
    final String sAnalyserState = _staticAnalyzerPreferences.getString("metrics.enabled");
    boolean bAnalyserState = !Boolean.FALSE.toString().equalsIgnoreCase(sAnalyserState);

    // The test configuration must also enable the metrics standard; true is returned only when
    // both flags hold.
    boolean bMetricsEnabled = _staticAnalyzerPreferences.getTestConfiguration().getBoolean("jtest.standards.metrics.enabled");

    if (bAnalyserState && bMetricsEnabled) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isGlobalAnalyzerEnabled() {
    return _staticAnalyzerPreferences.isGlobalAnalyzerEnabled();
  }

  @Override
  public int getGroupTimeout() {
    return _staticAnalyzerPreferences.getGroupTimeout();
  }

}
