/*
 * Analyses a qualified name such as obj.field or Math.PI for its superclass, supplying the
 * trailing simple name, the type binding of the qualifier, and the lvalue of the qualifier when
 * the qualifier stands for a value. A qualifier that binds to a type, or does not resolve, yields
 * no parent variable, so the name is handled as access through a type.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.LanguageModelException;

public class FullyQualifiedNameExpressionAnalyser extends QualifiedNameExpressionAnalyser {

  private IXQualifiedName _qualifiedName = null;

  FullyQualifiedNameExpressionAnalyser( IXQualifiedName qualifiedName,
                                        ILValue leftHandSide,
                                        CfgBuildingContext context,
                                        boolean bIsDeclaration ) {
    super( leftHandSide, context, bIsDeclaration );
    _qualifiedName = qualifiedName;
  }

  @Override
  protected IXSimpleName getSimpleName() {
    return _qualifiedName.getName();
  }

  @Override
  protected IXTypeBinding getParentTypeBinding() {
    // The qualifier's resolved type binding, e.g. the declared type of obj in obj.field.
    return _qualifiedName.getQualifier().resolveTypeBinding();
  }

  @Override
  protected ILValue getParentVariable( IRWCfg parentGraph ) throws LanguageModelException, GraphCreationException {
    IXName jdtLeftExpr = _qualifiedName.getQualifier();
    IXBinding binding = jdtLeftExpr.resolveBinding();
    // A qualifier bound to a variable, like obj in obj.field, is analysed into parentGraph and its
    // value returned as the parent; a type qualifier such as Math in Math.PI, or a null binding,
    // returns null instead.
    if( binding != null && !( binding instanceof IXTypeBinding ) ) {
      return (ILValue)getSubExpressionValue( jdtLeftExpr, parentGraph );
    }
    return null;
  }

  @Override
  protected final IXASTNode getNode() {
    return _qualifiedName;
  }
}
