/*
 * Builds a call for super.method(...) through the shared invocation analysis. It supplies the
 * resolved method binding, the argument expressions and a target object. The call is marked
 * non-virtual, which matches Java's rule that super.m() binds to the superclass method rather than
 * to an override. For an instance method, the target comes from findParentField on the declaring
 * type of the target method. A static method gets no target.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;

import java.util.List;

/**
 * This class analyses super method invocation expression. For example this
 * expression <code>super.inspect(0)</code>.
 */
public final class SuperMethodInvocationAnalyzer
  extends BasicInvocationAnalyzer {

  private IXSuperMethodInvocation _superMethodInvocation = null;

  public SuperMethodInvocationAnalyzer( IXSuperMethodInvocation superMethodInvocation,
      ILValue leftHandSide, CfgBuildingContext context, boolean bIsDeclaration ) {
    super(leftHandSide, context, bIsDeclaration);
    _superMethodInvocation = superMethodInvocation;
  }

  @Override
  protected boolean isVirtual() {
    return false;
  }

  @Override
  protected IXMethodBinding getMethodBinding() {
    return _superMethodInvocation.resolveMethodBinding();
  }

  @Override
  protected boolean isConstructorCall() {
    return false;
  }

  @Override
  protected ITyped createTargetObject() throws GraphCreationException, LanguageModelException {
    // Static super methods take no receiver, so null is returned as the target object.
    if( UFlags.isStatic(getTargetMethod().getFlags()) ) {
      return null;
    }
    return findParentField(getTargetMethod().getDeclaringType());
  }

  @Override
  protected List<IXExpression> getArguments() {
    return _superMethodInvocation.arguments();
  }

  @Override
  protected IXASTNode getNode() {
    return _superMethodInvocation;
  }
}
