/*
 * Defines the string-null rule on top of the generic Java null-pointer rule. It swaps in its own
 * point message, and its enforcer reads a "bd-pb-strnull.xml" model through the string NPE
 * parameter manager.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT.AbstractJavaNullPointerRule;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.standards.Messages;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class JavaStringNullRule extends AbstractJavaNullPointerRule {

  public JavaStringNullRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.StringNullRule_VIOLATION_POINT;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    // Each getEnforcer call opens a new model stream and hands it to a new parameter manager, so
    // no enforcer shares a stream with another.
    InputStream models = FABuiltinRulesProvider.getModelStream( "bd-pb-strnull.xml" );
    return new JavaStringNullRuleEnforcer( new JavaStrNpeParametersManager( models, params ), this );
  }
}
