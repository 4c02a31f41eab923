/*
 * Builds the CFG expression for a Java cast by giving the inherited type-expression analysis three
 * things from the cast model: the operand expression, the target type, and an operator that wraps
 * the already analysed operand in a cast to the resolved general type.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast.CastOperatorExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * Creates CF graph for cast expressions.
 * 
 */
final class CastExpressionAnalyser extends TypeExpressionAnalyser {
  /**
   * The cast model that supplies the operand, the target type and the reported node, set once by
   * the constructor.
   */
  private IXCastExpression _castExpression = null;

  /**
   * Constructor
   * 
   * @param castExpression cast expression model
   * @param leftHandSide left hand side
   * @param context context of building
   */
  CastExpressionAnalyser( final IXCastExpression castExpression, final ILValue leftHandSide,
    final CfgBuildingContext context, final boolean bIsDeclaration ) {
    super( leftHandSide, context, bIsDeclaration );
    _castExpression = castExpression;
  }

  @Override
  public IXExpression getExpression() {
    return _castExpression.getExpression();
  }

  @Override
  public IXType getType() {
    return _castExpression.getType();
  }

  /**
   * The parent graph is not touched here, so no control-flow elements are added; the result is
   * only a cast of the simple operand to the given type.
   */
  @Override
  protected IExpression getOperatorExpression( //
    final IRWCfg parentGraph,
    final ISimpleExpression operand,
    final IModelGeneralType generalType ) {
    return new CastOperatorExpression( operand, generalType );
  }

  /**
   * Returns the whole cast expression rather than its operand.
   */
  @Override
  protected IXASTNode getNode() {
    return _castExpression;
  }

}
