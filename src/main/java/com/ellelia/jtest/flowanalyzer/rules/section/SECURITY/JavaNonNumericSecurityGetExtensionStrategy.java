/*
 * Supplies tainted-data tracing to a bounds-checking rule. createRuleParameters takes the
 * tainted-data parameters built from the rule's description and strips the numeric-data entry.
 * getExtension then turns those parameters into a matchers bundle and wraps it, together with the
 * complete rule id, in a TaintedDataExtension. The bundle uses the analyzer's own tainted-data
 * model factory, or the custom factory if none is available. A per-rule global setting chooses
 * whether legacy messages are used.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.Logger;
import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.checker.rule.AbstractBoundsCheckingRule;
import com.ellelia.xtest.flowanalysis.checker.rule.ParameterizableCustomTaintedDataRule;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.rules.backward.array.IBoundsCheckingRuleExtension;
import com.ellelia.xtest.flowanalysis.rules.backward.array.TaintedDataExtension;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

public class JavaNonNumericSecurityGetExtensionStrategy implements AbstractBoundsCheckingRule.IExtensionStrategy {
  private final String _sAnalyzerId;

  public JavaNonNumericSecurityGetExtensionStrategy( String sAnalyzerId ) {
    _sAnalyzerId = sAnalyzerId;
  }

  @Override
  public ParameterizableMap createRuleParameters( Rule rule ) {
    // The analyzer id given at construction selects the parameter set, and true is passed as the
    // third argument.
    ParameterizableMap params = ParameterizableJavaTaintedDataRule.getParameters( _sAnalyzerId,
        rule.getRuleDescription(), true );
    // the numeric data parameter is not passed on
    params.remove( "isNumericalDataNotTainted" );
    return params;
  }

  @Override
  public IBoundsCheckingRuleExtension getExtension( String sCompleteId, ParameterizableMap params ) {
    // The complete id is used twice: it selects the legacy-message setting for the bundle and it
    // identifies the extension.
    TaintedDataMatchersBundle bundle = prepareMatchersBundle( sCompleteId, params );
    return new TaintedDataExtension( bundle, sCompleteId );
  }

  /** Creates matchers bundle used to perform tainted data tracing. */
  private TaintedDataMatchersBundle prepareMatchersBundle( String sCompleteId, ParameterizableMap params ) {
    AbstractTaintedDataModelFactory factory = FABuiltinRulesProvider.createTaintedDataModelFactory( _sAnalyzerId );
    // If the analyzer yields no factory, a warning is logged and the custom factory is used
    // instead, so the bundle is still built rather than failing.
    if( factory == null ) {
      Logger.INSTANCE.warn( "Tainted data model factory is null!" );
      factory = ParameterizableCustomTaintedDataRule.getCustomFactory();
    }
    // Looked up per complete rule id, so two rules sharing one strategy instance can differ here.
    boolean bLegacyMessage = FAGlobalProperties.INSTANCE.isLegacyMessagesForRuleEnabled( sCompleteId );
    return new TaintedDataMatchersBundle( params, factory, bLegacyMessage );
  }
}
