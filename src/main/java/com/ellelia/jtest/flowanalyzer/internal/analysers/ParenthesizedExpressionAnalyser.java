/*
 * Builds the flow graph for a parenthesized expression by passing its inner expression to the
 * shared sub-expression analysis, so the parentheses add no node of their own. The left-hand side
 * and declaration flag given to the constructor are kept by the base class.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Analyses parenthesized expression.
 *
 */
final class ParenthesizedExpressionAnalyser extends PseudoExpressionAnalyser {

  /**
   * Creates parenthesized expression analyser.
   *
   */
  ParenthesizedExpressionAnalyser( IXParenthesizedExpression expression, ILValue leftHandSide,
    CfgBuildingContext context, boolean bIsDeclaration ) {
    super( leftHandSide, context, bIsDeclaration );
    _expression = expression;
  }

  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph )
    throws GraphCreationException, LanguageModelException {
    // The returned value and any nodes appended to parentGraph come entirely from analysing the
    // inner expression.
    return analyseExpression( _expression.getExpression(), parentGraph );
  }

  private IXParenthesizedExpression _expression = null;

  @Override
  protected IXASTNode getNode() {
    return _expression;
  }

}
