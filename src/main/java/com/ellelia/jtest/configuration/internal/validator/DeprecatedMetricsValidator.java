/*
 * Reports enabled rules whose category is METRICS or JMETRICS in the test configuration
 * properties. Each category is checked on its own by scanning all property entries for a value of
 * true and a key whose first dot-separated segment equals the category name. The result therefore
 * holds zero, one or two setup results, each wrapping a single fixed message.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

/**
 * Checks the existence of deprecated METRICS and JMETRICS styles checks in user
 * test configuration.<br>
 */
public class DeprecatedMetricsValidator extends AbstractValidator {

  private static final String _METRICS_CATEGORY = "METRICS";
  private static final String _JMETRICS_CATEGORY = "JMETRICS";

  public DeprecatedMetricsValidator( IJtestApplicationContext context, Function<List<String> , ISetupResult> setupProblemCreator ) {
    super(context, setupProblemCreator);
  }

  @Override
  public List<ISetupResult> getSetupProblems() {
    ITestConfiguration testConfiguration = _context.getTestConfiguration();

    List<ISetupResult> setupProblems = new ArrayList<>();

    boolean isAnyMetricsRuleEnabled = isAnyMetricsRuleEnabled(testConfiguration);
    // METRICS is checked before JMETRICS, so when both match the list holds the METRICS result
    // first.
    if(isAnyMetricsRuleEnabled) {
      ISetupResult setupResult = _setupProblemCreator.apply(Collections.singletonList(getMetricsSetupProblemMessage()));
      setupProblems.add(setupResult);
    }

    boolean isAnyJMetricsRuleEnabled = isAnyJMetricsRuleEnabled(testConfiguration);
    if (isAnyJMetricsRuleEnabled) {
      ISetupResult setupResult = _setupProblemCreator.apply(Collections.singletonList(getJMetricsSetupProblemMessage()));
      setupProblems.add(setupResult);
    }

    return setupProblems;
  }

  private boolean isAnyMetricsRuleEnabled( ITestConfiguration testConfiguration ) {
    Properties properties = testConfiguration.getProperties();

    // findAny stops at the first match, so the iteration order of the properties does not change
    // the outcome.
    return properties.entrySet()
        .stream()
        .filter(this::filterEnabledProperties)
        .filter(this::filterMetricsRules)
        .findAny()
        .isPresent();
  }

  private boolean isAnyJMetricsRuleEnabled( ITestConfiguration testConfiguration ) {
    Properties properties = testConfiguration.getProperties();

    return properties.entrySet()
        .stream()
        .filter(this::filterEnabledProperties)
        .filter(this::filterJMetricsRules)
        .findAny()
        .isPresent();
  }

  private boolean filterEnabledProperties( Map.Entry<Object, Object> property ) {
    // Case-insensitive, so TRUE or True count as enabled; any other value, including a blank one,
    // does not.
    return "true".equalsIgnoreCase(property.getValue().toString());
  }

  private boolean filterMetricsRules( Map.Entry<Object, Object> property ) {
    String sRuleCategory = getRuleCategory(property.getKey().toString());
    return _METRICS_CATEGORY.equals(sRuleCategory);
  }

  private boolean filterJMetricsRules( Map.Entry<Object, Object> property ) {
    String sRuleCategory = getRuleCategory(property.getKey().toString());
    return _JMETRICS_CATEGORY.equals(sRuleCategory);
  }

  private String getRuleCategory( String sRuleName ) {
    // Takes the text before the first dot: JMETRICS.A gives JMETRICS, which does not equal METRICS
    // because the comparison is exact. A key with no dot gives the whole key, so a key equal to
    // METRICS itself also matches.
    return sRuleName.split("\\.")[0];
  }

  private String getJMetricsSetupProblemMessage() {
    return Messages.DEPRECATED_JMETRICS_CATEGORY_SETUP_PROBLEM;
  }

  private String getMetricsSetupProblemMessage() {
    return Messages.DEPRECATED_METRICS_CATEGORY_SETUP_PROBLEM;
  }

}
