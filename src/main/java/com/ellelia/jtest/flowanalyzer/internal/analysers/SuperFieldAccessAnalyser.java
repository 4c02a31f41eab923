/*
 * Models a super.field access by giving the inherited qualified-name analysis the field's simple
 * name and the class that declares the field. No parent variable is built. The owner is described
 * only through a type binding.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * This class analyses simple super field access expression. For example
 * <code>super.field</code>.
 */
public class SuperFieldAccessAnalyser
  extends QualifiedNameExpressionAnalyser {

  private IXSuperFieldAccess _superFieldAccess = null;

  SuperFieldAccessAnalyser( IXSuperFieldAccess superFieldAccess, ILValue leftHandSide, CfgBuildingContext context, boolean bIsDeclaration ) {
    super(leftHandSide, context, bIsDeclaration);
    _superFieldAccess = superFieldAccess;
  }

  @Override
  protected IXTypeBinding getParentTypeBinding() {
    // The name's binding is cast to a variable binding, and its declaring class is returned.
    // Because lookup follows Java field rules, this can be any superclass that declares the field,
    // not only the direct one.
    IXVariableBinding variableBinding = (IXVariableBinding)getSimpleName().resolveBinding();
    return variableBinding.getDeclaringClass();
  }

  @Override
  protected ILValue getParentVariable( IRWCfg parentGraph ) throws LanguageModelException, GraphCreationException {
    // Returns null and adds nothing to parentGraph, since super has no variable of its own to
    // evaluate.
    return null;
  }

  @Override
  protected IXSimpleName getSimpleName() {
    return _superFieldAccess.getName();
  }

  @Override
  protected final IXASTNode getNode() {
    return _superFieldAccess;
  }
}
