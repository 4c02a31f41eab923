package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

/**
 * This analyser is for super constructor invocation. It is handled as a
 * standard constructor call.
 * <p/>
 * Standard method call for super constructor invocation has 'this' reference as
 * a target object.
 * <p/>
 * Currently this analyser simply delegates to BasicInvocationAnalyzer.
 */
public final class SuperConstructorInvocationAnalyzer
  extends BasicInvocationAnalyzer {

  private IXSuperConstructorInvocation _superConstructorInvocation = null;

  public SuperConstructorInvocationAnalyzer( IXSuperConstructorInvocation superConstructorInvocation, CfgBuildingContext context ) {
    // A constructor invocation yields no value, so there is no left-hand side and it is never a
    // declaration.
    super(null, context, false);
    _superConstructorInvocation = superConstructorInvocation;
  }

  @Override
  protected IXMethodBinding getMethodBinding() {
    return _superConstructorInvocation.resolveConstructorBinding();
  }

  @Override
  protected boolean isConstructorCall() {
    // Makes the base class treat the call as a constructor call, not an ordinary method call.
    return true;
  }

  @Override
  protected ITyped createTargetObject() throws GraphCreationException, LanguageModelException {
    // The object being built is the target, so the superclass constructor runs on this.
    return getBuilder().getThisReference();
  }

  @Override
  protected List<IXExpression> getArguments() {
    // Arguments are passed in source order.
    return _superConstructorInvocation.arguments();
  }

  @Override
  protected IXASTNode getNode() {
    return _superConstructorInvocation;
  }
}
