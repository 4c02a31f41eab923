/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: tainted-data and bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.backward.array.IBoundsCheckingRuleExtension;
import com.ellelia.xtest.flowanalysis.rules.backward.array.presentation.MessageDumpingContext;
import com.ellelia.xtest.flowanalysis.rules.util.IntegerInterval;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * An array-index rule: an index outside the allowed interval (or outside the array), of the
 * indexes that the rule's extension selects. The extension is given either at once or by a
 * strategy, which then also gives the rule's parameters. PLAIN STAND-IN (see
 * AbstractBoundsCheckingRule): the strategy is asked for the extension when the rule is enforced,
 * but the check itself is not rebuilt, so nothing is reported.
 */
public abstract class ExtendableArrayIndexOutOfBoundsRule extends AbstractBoundsCheckingRule {

  private final IBoundsCheckingRuleExtension _extension;
  private final IExtensionStrategy _strategy;
  private final MessageDumpingContext _dumpingContext;
  private final IntegerInterval _allowedIndexesInterval;

  protected ExtendableArrayIndexOutOfBoundsRule( String sAnalyzerId, IRuleDescription ruleDescription, IBoundsCheckingRuleExtension extension,
                                                 MessageDumpingContext dumpingContext, IntegerInterval allowedIndexesInterval ) {
    this( sAnalyzerId, ruleDescription, extension, null, dumpingContext, allowedIndexesInterval );
  }

  protected ExtendableArrayIndexOutOfBoundsRule( String sAnalyzerId, IRuleDescription ruleDescription, IExtensionStrategy strategy,
                                                 MessageDumpingContext dumpingContext, IntegerInterval allowedIndexesInterval ) {
    this( sAnalyzerId, ruleDescription, null, strategy, dumpingContext, allowedIndexesInterval );
  }

  private ExtendableArrayIndexOutOfBoundsRule( String sAnalyzerId, IRuleDescription ruleDescription, IBoundsCheckingRuleExtension extension,
                                               IExtensionStrategy strategy, MessageDumpingContext dumpingContext,
                                               IntegerInterval allowedIndexesInterval ) {
    super( sAnalyzerId, ruleDescription );
    _extension = extension;
    _strategy = strategy;
    _dumpingContext = dumpingContext;
    _allowedIndexesInterval = allowedIndexesInterval;
  }

  /**
   * The text of a violation on an index from unvalidated input.
   */
  public abstract String getUnvalidatedInputIndexMessage();

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    return _strategy != null ? _strategy.createRuleParameters( this ) : super.getRuleParametersMap();
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    IBoundsCheckingRuleExtension extension = _strategy != null ? _strategy.getExtension( getRuleDescription().getRuleId(), params ) : _extension;
    return createBoundsCheckingEnforcer( params, extension );
  }

  @Override
  public String toString() {
    return getRuleDescription().getRuleId() + ": " + _dumpingContext + " in " + _allowedIndexesInterval;
  }
}
