/*
 * Handles instanceof with a pattern by plugging pattern-specific pieces into the base
 * type-expression analysis. The left operand is the tested expression, and the pattern's type is
 * the tested type. PatternExpressionUtil builds the check and the bindings, and returns the
 * boolean temporary holding the match result as the operator expression.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Analyse 'instanceof' expression.
 *
 */
final class PatternInstanceofExpressionAnalyser extends TypeExpressionAnalyser {

  /**
   * Creates 'instanceof' expression analyser.
   *
   */
  PatternInstanceofExpressionAnalyser( IXPatternInstanceOfExpression patternInstanceofExpression,
    ILValue leftHandSide, CfgBuildingContext context, boolean bIsDeclaration ) {
    super( leftHandSide, context, bIsDeclaration );
    _patternInstanceofExpression = patternInstanceofExpression;
  }

  @Override
  protected IXExpression getExpression() {
    return _patternInstanceofExpression.getLeftOperand();
  }

  @Override
  protected IXType getType() {
    // For a guarded pattern this yields the inner pattern's type, so the guard does not change
    // which type is tested.
    return PatternExpressionUtil.getPatternType( _patternInstanceofExpression.getPattern() );
  }

  @Override
  protected IExpression getOperatorExpression( IRWCfg parentGraph, ISimpleExpression operand,
    IModelGeneralType generalType ) throws GraphCreationException, LanguageModelException {
    // The whole pattern is passed, not only its type, so that bindings, record components and
    // guards are added to parentGraph together with the test.
    return PatternExpressionUtil.getOperatorExpression( parentGraph, _context, getBuilder(),
      getSourceLocation(), operand, generalType, _patternInstanceofExpression.getPattern() );
  }

  private IXPatternInstanceOfExpression _patternInstanceofExpression = null;

  @Override
  protected IXASTNode getNode() {
    return _patternInstanceofExpression;
  }

}
