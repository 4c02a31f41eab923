/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: resource rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.forward;

import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.factory.IDefaultValuesFactory;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.leaks.ResourceParameters;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the freed-resource-use rule. PLAIN STAND-IN: following freed resources and their
 * later uses (calls, comparisons with null or other references) is the engine's own logic, which
 * is not rebuilt here. The enforcer asks the rule for its deallocation matcher where the engine
 * would, when it is built (the matcher serves that logic alone), walks every path of each method,
 * and reports nothing.
 */
public abstract class FreedResourceUseRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  private final IResourceDeallocationMatcher _deallocationMatcher;

  @SuppressWarnings( "rawtypes" )
  public FreedResourceUseRuleEnforcer( ParameterizableMap params, IRuleDescriptor descriptor, ResourceParameters resourceParameters,
                                       IModelersBuilder modelersBuilder ) {
    super( params, descriptor );
    _deallocationMatcher = getResourceDeallocationMatcher( resourceParameters, modelersBuilder );
  }

  /**
   * The matcher of the calls that free a resource, made from the resource models.
   */
  @SuppressWarnings( "rawtypes" )
  protected abstract IResourceDeallocationMatcher getResourceDeallocationMatcher( ResourceParameters params, IModelersBuilder modelBuilder );


  /**
   * What the rule reports besides calls on a freed resource.
   */
  public interface IParameters {

    boolean isReportComparingWithPointerEnabled();

    boolean isReportComparingWithZeroEnabled();

    boolean isReportDuplicatedFreeingEnabled();

    boolean isReportSelfReferenceUsageEnabled();
  }

  /**
   * Parameters of resources that the program frees by calls (not by the end of a scope).
   */
  public interface IManagedResourceParameters {
  }

  /**
   * Tells whether a call frees a resource.
   */
  public interface IResourceDeallocationMatcher {

    boolean isDeallocation( IMethodCall call );
  }

  /**
   * A call frees a resource when the resource models' close aspect names its method.
   */
  public abstract static class ManagedDeallocationMatcher implements IResourceDeallocationMatcher {

    @SuppressWarnings( "rawtypes" )
    private final AbstractMethodMatcher _closeMatcher;

    @SuppressWarnings( "rawtypes" )
    public ManagedDeallocationMatcher( FreedResourceUseRuleEnforcer enforcer, IModelersBuilder modelBuilder ) {
      _closeMatcher = modelBuilder == null ? null : modelBuilder.getModeler( ModelAspectId.CLOSE_RESOURCE_MODEL );
    }

    @Override
    public boolean isDeallocation( IMethodCall call ) {
      return _closeMatcher != null && _closeMatcher.match( call.getTargetMethod() );
    }

    /**
     * The default values of the language, given to a freed resource's places.
     */
    public abstract IDefaultValuesFactory getDefaultValuesFactory();
  }
}
