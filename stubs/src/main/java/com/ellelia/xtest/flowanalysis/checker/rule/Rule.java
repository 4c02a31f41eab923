/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.DuplicateHandler;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A flow-analysis rule: its description, its messages and the enforcer that checks the paths.
 */
public abstract class Rule implements IRuleDescriptor {

  private final String _sAnalyzerId;
  private final IRuleDescription _ruleDescription;
  private Map<String, String> _trackedVariablesMessages = new LinkedHashMap<String, String>();

  protected Rule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    _sAnalyzerId = sAnalyzerId;
    _ruleDescription = ruleDescription;
  }

  /**
   * A rule whose tracked variables are shown under the given headings (heading to message), in
   * the map's order.
   */
  protected Rule( String sAnalyzerId, IRuleDescription ruleDescription, Map<String, String> trackedVariablesMessages ) {
    this( sAnalyzerId, ruleDescription );
    _trackedVariablesMessages = new LinkedHashMap<String, String>( trackedVariablesMessages );
  }

  public String getAnalyzerId() {
    return _sAnalyzerId;
  }

  @Override
  public IRuleDescription getRuleDescription() {
    return _ruleDescription;
  }

  public abstract IRuleEnforcer getEnforcer( ParameterizableMap params );

  /**
   * The enforcer with the rule's parameters read from the test configuration.
   */
  public IRuleEnforcer createEnforcer() {
    return getEnforcer( getRuleParametersMap() );
  }

  protected ParameterizableMap getRuleParametersMap() {
    return new ParameterizableMap();
  }

  @Override
  public String[] getErrorMessagePatterns() {
    return new String[] { getDefaultPointMessage() };
  }

  /**
   * How the rule's violations found on several paths are told apart from their duplicates; null:
   * by their point, message and cause.
   */
  public DuplicateHandler getRulePostProcessor() {
    return null;
  }

  /**
   * The heading under which a violation lists the variables the rule followed.
   */
  public String getTrackedVariablesMessage() {
    return _trackedVariablesMessages.isEmpty() ? "" : _trackedVariablesMessages.values().iterator().next();
  }

  /**
   * Whether the engine checks each violation's path again before reporting it (the stand-in
   * walk reports what its detectors find).
   */
  public boolean usesViolationValidation() {
    return true;
  }

  /**
   * Whether the rule checks a method only when a visibility switch of the test configuration
   * enables methods of its visibility.
   */
  protected boolean usesVisibilityEnablingSwitch() {
    return true;
  }

  @Override
  public String getDefaultCauseMessage() {
    return "";
  }

  @Override
  public String getDefaultPointMessage() {
    return "";
  }
}
