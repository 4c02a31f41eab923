/*
 * Adapts the generic dereferencing-before-null-check rule to Java: each getEnforcer call builds a
 * new enforcer from the given configuration, with the method visibility threshold read from it and
 * the Java null-value detector singleton, and that enforcer reports this rule as its descriptor.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.utils.JavaNullValueDetector;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.DereferencingBeforeNullCheckRule;
import com.ellelia.xtest.flowanalysis.rules.DereferencingBeforeNullCheckRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.MethodVisibilityThreshold;
import com.ellelia.xtest.flowanalysis.rules.UnreachableCodeRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public final class JavaDereferencingBeforeNullCheckRule extends DereferencingBeforeNullCheckRule 
{

  public JavaDereferencingBeforeNullCheckRule( String sAnalyzerId, IRuleDescription ruleDescription )
  {
    super( sAnalyzerId, ruleDescription );
  }
  
  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap config ) 
  {
    // The "visibilityThreshold" string from the configuration is parsed by
    // MethodVisibilityThreshold.read and wrapped in the parameters object the enforcer takes.
    UnreachableCodeRuleEnforcer.Parameters parameters = new UnreachableCodeRuleEnforcer.Parameters( MethodVisibilityThreshold.read( config.getStringValue( "visibilityThreshold" ) ) );
    return new DereferencingBeforeNullCheckRuleEnforcer( parameters, config, JavaNullValueDetector.INSTANCE ){
      @Override
      public IRuleDescriptor getDescriptor()
      {
          // Returns the enclosing rule instance, so findings from this enforcer are tied to this
          // Java rule.
          return JavaDereferencingBeforeNullCheckRule.this;
      }
    };
  } 
  
  @Override
  protected boolean usesVisibilityEnablingSwitch()
  {
    // Returns false, which tells the base rule that this rule does not use the visibility enabling
    // switch.
    return false;
  }

}
