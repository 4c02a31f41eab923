/*
 * Configures a rule about iterators over modified collections. It passes fixed tracked-variable
 * labels to the base Rule and supplies cause, point, rule, and error messages. getEnforcer
 * delegates all detection to ModifiedCollectionIteratorUsageRuleEnforcer, using the
 * "bd-co-itmod.xml" model.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.OPT;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.iterators.ModifiedCollectionIteratorUsageRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;
import java.util.LinkedHashMap;

public class ParameterizableJavaIncorrectIteratorUsageRule extends Rule
{
  /**
   * Filled once in the constructor and then handed to every enforcer this rule creates, rather
   * than fetched per call.
   */
  private final InputStream[] _modelUrls;


  public ParameterizableJavaIncorrectIteratorUsageRule( final String sAnalyzerId, final IRuleDescription ruleDescription )
  {
    // The labels map comes from a static helper because the super call must come before any
    // instance code.
    super( sAnalyzerId, ruleDescription, createTrackedVariablesMessages() );
    _modelUrls = new InputStream[] {FABuiltinRulesProvider.getModelStream( "bd-co-itmod.xml" )}; //$NON-NLS-1$
  }


  public IRuleEnforcer getEnforcer( final ParameterizableMap params )
  {
    return new ModifiedCollectionIteratorUsageRuleEnforcer( params, this, _modelUrls );
  }


  public String getDefaultCauseMessage()
  {
    return Messages.ModifiedCollectionIteratorUsage_CAUSE;
  }


  public String getDefaultPointMessage()
  {
    return Messages.ModifiedCollectionIteratorUsage_POINT;
  }


  public String getTrackedVariablesMessage()
  {
    // Returns the same text as the default point message.
    return Messages.ModifiedCollectionIteratorUsage_POINT;
  }


  public String getDefaultRuleAdditionalImportantPointMessage()
  {
    return Messages.ModifiedCollectionIteratorUsage_RULE;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getErrorMessagePatterns()
  {
    // The two message patterns are returned in a fixed order, index 0 first and index 1 second.
    return new String[] { Messages.ModifiedCollectionIteratorUsage_MESSAGE_0, Messages.ModifiedCollectionIteratorUsage_MESSAGE_1 };
  }


  /**
   * A LinkedHashMap keeps the two labels in insertion order for anyone iterating it, with
   * variables first and collections second.
   */
  private static LinkedHashMap<String, String> createTrackedVariablesMessages()
  {
    final LinkedHashMap<String, String> trackedVariablesMessages = new LinkedHashMap<String, String>();

    trackedVariablesMessages.put( "Tracked variables", Messages.ModifiedCollectionIteratorUsage_TRACKED_ENUMERATORS ); //$NON-NLS-1$
    trackedVariablesMessages.put( "Tracked collections", Messages.ModifiedCollectionIteratorUsage_TRACKED_COLLECTIONS ); //$NON-NLS-1$

    return trackedVariablesMessages;
  }
}
