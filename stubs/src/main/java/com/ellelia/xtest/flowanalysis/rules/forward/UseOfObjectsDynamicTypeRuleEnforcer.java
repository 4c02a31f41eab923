/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: forward rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.forward;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.util.Collections;
import java.util.List;

/**
 * The enforcer of the rules on methods that an object's dynamic type may override, called on the
 * object itself where that is unsafe. In each method that canContainSuspiciousPoint accepts, every
 * call on this of a method that a subclass may override (not private, static, final or a
 * constructor, in a type that is not final; with the rule parameter reportAbstractCallsOnly, an
 * abstract one only) is reported, with the path from the method's entry; a path ends where
 * shouldStopSimulation says so. The walk stays within the method: calls made by the called
 * methods are not followed.
 */
public abstract class UseOfObjectsDynamicTypeRuleEnforcer extends ForwardRuleEnforcer {

  protected UseOfObjectsDynamicTypeRuleEnforcer( ParameterizableMap params ) {
    super( params, null );
  }

  /**
   * Whether calls in the method can be violations.
   */
  public abstract boolean canContainSuspiciousPoint( IModelMethod method );

  /**
   * Whether the path ends at the element.
   */
  protected abstract boolean shouldStopSimulation( IPathElement element );

  @Override
  public synchronized List<Violation> checkGraph( IMethodCfg graph ) {
    if( graph.getMethod() == null || !canContainSuspiciousPoint( graph.getMethod() ) ) {
      return Collections.emptyList();
    }
    return super.checkGraph( graph );
  }

  @Override
  protected ViolationDetector createViolationDetector( RuleState state ) {
    return new ForwardViolationDetector( state ) {
      @Override
      public boolean preSimulation( IPathElement element ) {
        if( !super.preSimulation( element ) || shouldStopSimulation( element ) ) {
          return false;
        }
        if( element instanceof MethodEntering ) {
          IMethodCall call = ( (MethodEntering)element ).getMethodCall();
          if( call.getTargetObject() instanceof ThisReference && isOverridable( call.getTargetMethod() ) ) {
            violateAndContinueFlow( UFormat.format( getDescriptor().getErrorMessagePatterns()[0], call.getTargetMethod().getName() ) );
          }
        }
        return true;
      }
    };
  }

  private boolean isOverridable( IModelMethod method ) {
    IModelType type = method == null ? null : method.getDeclaringType();
    if( type == null || method.isConstructor() || UFlags.isStatic( method.getFlags() ) || UFlags.isFinal( method.getFlags() )
        || UFlags.isPrivate( method.getFlags() ) || UFlags.isFinal( type.getFlags() ) ) {
      return false;
    }
    return !getRuleParameters().getBooleanValue( "reportAbstractCallsOnly" ) || UFlags.isAbstract( method.getFlags() );
  }
}
