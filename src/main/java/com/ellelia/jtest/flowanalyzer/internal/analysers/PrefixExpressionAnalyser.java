/*
 * Models the prefix operators +, -, ~, !, ++ and --. A constant operand is folded during analysis
 * and adds no graph nodes. Otherwise the operand is unboxed (except for unary plus), and the
 * operation is appended to the parent graph. For ++ and -- the new primitive value is then boxed
 * back into the original variable, and that boxing result becomes the expression's value.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.PrimitiveConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Analyses prefix expression.
 *
 */
public class PrefixExpressionAnalyser extends PseudoExpressionAnalyser {

  /**
   * Creates expression analyser.
   *
   */
  public PrefixExpressionAnalyser( IXPrefixExpression prefixExpression, ILValue lhs,
    CfgBuildingContext context, boolean bIsDeclaration ) {
    super( lhs, context, bIsDeclaration );
    _prefixExpression = prefixExpression;
  }

  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph )
    throws GraphCreationException, LanguageModelException {
    UnaryOperator operator = _OPERATORS.get( _prefixExpression.getOperator() );
    IXExpression operandExpression = _prefixExpression.getOperand();

    ISimpleExpression operand = getSubExpressionValue( operandExpression, parentGraph );

    // Folding example: !true evaluates to the constant false. A boolean result is rebuilt with the
    // text of the unfolded operator expression passed as an extra argument; other constants are
    // returned as evaluated.
    if( operand instanceof PrimitiveConstant ) {
      PrimitiveConstant result = operator.evaluate( (PrimitiveConstant)operand );
      if( result instanceof BooleanConstant ) {
        BooleanConstant boolConst = (BooleanConstant)result;
        return BooleanConstant.get( boolConst.getType(), boolConst.getValue(), boolConst.getName(),
          new UnaryOperatorExpression( operator, operand ).toString() );
      } else {
        return result;
      }
    }

    ISimpleExpression unboxedOperand = operand;
    // Unary plus keeps the operand as given; every other operator works on an unboxed primitive.
    if( operator != UnaryOperator.PLUS ) {
      unboxedOperand =
        BoxedTypesUtil.unboxIfNecessaryWithLValueCreation( operand, parentGraph, getSourceLocation(),
          getBuilder(), true );
    }

    // This expression is the result unless the reboxing step below replaces it.
    IExpression prefixExpression = UCfgBuilder.createPrefixExpression( operator, unboxedOperand,
      getBuilder(), parentGraph, getSourceLocation() );

    // Only ++ and -- write to the operand, so only they box the result back. For -x on a boxed x,
    // the unboxed negation is returned and x is left unchanged.
    if( (operator == UnaryOperator.INCREMENT || operator == UnaryOperator.DECREMENT) &&
      !operand.equals( unboxedOperand ) ) {
      prefixExpression = BoxedTypesUtil.autoboxIfNecessary( (ILValue)operand, unboxedOperand,
        parentGraph, getSourceLocation(), getBuilder() );
    }

    return prefixExpression;
  }

  private IXPrefixExpression _prefixExpression = null;

  @Override
  protected final IXASTNode getNode() {
    return _prefixExpression;
  }

  /**
   * Maps each of the six prefix operators the analyser handles; LinkedHashMap keeps them in
   * insertion order.
   */
  private static final Map<IXPrefixExpression.Operator,UnaryOperator> _OPERATORS =
    new LinkedHashMap<IXPrefixExpression.Operator,UnaryOperator>();

  static {
    _OPERATORS.put( IXPrefixExpression.Operator.INCREMENT, UnaryOperator.INCREMENT );
    _OPERATORS.put( IXPrefixExpression.Operator.DECREMENT, UnaryOperator.DECREMENT );
    _OPERATORS.put( IXPrefixExpression.Operator.PLUS, UnaryOperator.PLUS );
    _OPERATORS.put( IXPrefixExpression.Operator.MINUS, UnaryOperator.MINUS );
    _OPERATORS.put( IXPrefixExpression.Operator.COMPLEMENT, UnaryOperator.COMPLEMENT );
    _OPERATORS.put( IXPrefixExpression.Operator.NOT, UnaryOperator.NOT );
  }

}
