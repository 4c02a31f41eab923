/*
 * Supplies the invocation base class with the parts of an explicit constructor invocation: the
 * resolved constructor binding, the argument expressions and the node. The current this reference
 * from the builder is the receiver, so the constructor runs on the existing object and nothing new
 * is allocated.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

/** 
 * Handles constructor invocation expressions.
 */
public final class ConstructorInvocationAnalyzer extends BasicInvocationAnalyzer {
    
  /** Constructor invocation instance.*/
  private IXConstructorInvocation _constructorInvocation = null;
  
  /**
   * The main constructor
   * 
   * @param constructorInvocation input constructor invocation.
   * @param context the context object.
   */
  public ConstructorInvocationAnalyzer( IXConstructorInvocation constructorInvocation, CfgBuildingContext context ) {
    // Null lhs and a false declaration flag: the invocation's result is stored in no variable.
    super( null, context, false );
    
    _constructorInvocation = constructorInvocation;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IXMethodBinding getMethodBinding() {
    return _constructorInvocation.resolveConstructorBinding();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isConstructorCall() {
    // Always true for this node kind.
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected ITyped createTargetObject() throws GraphCreationException, LanguageModelException {
    // The receiver is this, the object already under construction.
    return getBuilder().getThisReference();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected List<IXExpression> getArguments() {
    return _constructorInvocation.arguments();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected IXASTNode getNode() {
    return _constructorInvocation;
  }
}
