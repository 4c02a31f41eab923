/*
 * Finds calls to overridable methods from readObject. The constructor builds two matchers from the
 * "bd-pb-vreadobj.xml" model: one for the methods to examine, one for defaultReadObject. The
 * anonymous enforcer from getEnforcer uses the first matcher to pick methods in non-final types.
 * It uses the second to stop simulation on entering defaultReadObject, unless the rule parameter
 * says to keep reporting after that call. getRuleParametersMap adds that parameter and
 * "reportAbstractCallsOnly" from the test config.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.flowanalysis.rules.forward.UseOfObjectsDynamicTypeRuleEnforcer;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;

public class OverridableMethodsFromReadObjectRule extends Rule {

  /**
   * Filled in the constructor from the "read_obj_this" aspect; used by canContainSuspiciousPoint.
   */
  private AbstractMethodMatcher<ModelMethodDescriptor> _readObjectMethodMatcher = null;
  /**
   * Filled in the constructor from the "default_read_obj" aspect; used to spot entry into
   * defaultReadObject.
   */
  private AbstractMethodMatcher<ModelMethodDescriptor> _defaultReadObjectMethodMatcher = null;

  /* SUPPRESS CHECKSTYLE JavadocVariable */
  private static final String PARAM_VIOLATE_DEFAULT_READ_OBJECT_INVOKED = "violateAfterInvokingDefaultReadObject";

  public OverridableMethodsFromReadObjectRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );

    // One model stream is read by both interpreters, so the two matchers come from one builder.
    InputStream[] modelUrls = {FABuiltinRulesProvider.getModelStream( "bd-pb-vreadobj.xml" )};
    IModelInterpreter[] aModelInterpreters = {
      new SimpleModelAspectInterpreter( ModelAspectId.VREADOBJ_THIS, "read_obj_this" ),
      new SimpleModelAspectInterpreter( ModelAspectId.DEFAULT_READ_OBJ, "default_read_obj" )
    };
    IModelersBuilder<ModelMethodDescriptor> builder = UModels.buildModel( modelUrls, aModelInterpreters );
    _readObjectMethodMatcher = builder.getModeler( ModelAspectId.VREADOBJ_THIS );
    _defaultReadObjectMethodMatcher = builder.getModeler( ModelAspectId.DEFAULT_READ_OBJ );
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.VREADOBJ_PointMessage;
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.VREADOBJ_CauseMessage;
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // The same pattern appears twice, so both message slots share one text.
    return new String[]{Messages.VREADOBJ_ViolationMsgPattern, Messages.VREADOBJ_ViolationMsgPattern};
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new UseOfObjectsDynamicTypeRuleEnforcer( params ) {
      @Override
      public IRuleDescriptor getDescriptor() {
        return OverridableMethodsFromReadObjectRule.this;
      }

      @Override
      public boolean canContainSuspiciousPoint( IModelMethod method ) {
        return !UFlags.isFinal( method.getDeclaringType().getFlags() ) &&
               OverridableMethodsFromReadObjectRule.this._readObjectMethodMatcher.match( method );
      }

      @Override
      protected boolean shouldStopSimulation( IPathElement element ) {
        // Only method-entry elements can end simulation. For example, with the parameter false,
        // entering defaultReadObject returns true and stops the path. With it true, this check
        // never stops the path.
        if (element instanceof MethodEntering) {
          return !reportWhenDefaultReadObjectIsInvoked() &&
                 isDefaultReadObjectMethod( ((MethodEntering)element).getTargetMethod() );
        }
        return false;
      }

      private boolean reportWhenDefaultReadObjectIsInvoked() {
        // Read from the parameters that getRuleParametersMap filled.
        return getRuleParameters().getBooleanValue( PARAM_VIOLATE_DEFAULT_READ_OBJECT_INVOKED );
      }

      private boolean isDefaultReadObjectMethod( IModelMethod method ) {
        return _defaultReadObjectMethodMatcher.match( method );
      }
    };
  }

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    ParameterizableMap result = super.getRuleParametersMap();
    // Both flags are copied from the test config into the inherited map, so the enforcer can read
    // them.
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( this, result, "reportAbstractCallsOnly" );
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig( this,
                                                              result,
                                                              PARAM_VIOLATE_DEFAULT_READ_OBJECT_INVOKED );
    return result;
  }

  @Override
  public boolean usesViolationValidation() {
    return false;
  }

}
