/*
 * String-specific null-pointer rule that keeps the Java null-pointer settings but has its own
 * point message and an enforcer driven by an XML model file.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT.AbstractJavaNullPointerRule2;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.standards.Messages;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class JavaStringNullRule2 extends AbstractJavaNullPointerRule2 {

  public JavaStringNullRule2( final String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String getDefaultPointMessage() {
    // Comes from the checker standards Messages class, not the rule Messages class the parent
    // uses.
    return Messages.StringNullRule_VIOLATION_POINT;
  }
  
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    // Opens the bd-pb-strnull.xml model stream again on every call and hands it, with the
    // parameters, to the manager given to the enforcer.
    InputStream models = FABuiltinRulesProvider.getModelStream( "bd-pb-strnull.xml" );
    return new JavaStringNullRuleEnforcer( new JavaStrNpeParametersManager( models, params ), this );
  } 

}
