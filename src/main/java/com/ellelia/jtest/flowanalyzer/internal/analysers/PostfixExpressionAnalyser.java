/*
 * Models a postfix ++ or --, whose value is the operand as it was before the change. If a
 * left-hand side is given, the operand is first copied into it. The operand is then unboxed if
 * needed, updated in the graph, and boxed back into the original variable when unboxing made a
 * copy. The method returns null, so the expression's value is delivered only through that earlier
 * assignment.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperator;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Analyses postfix expression.
 *
 */
class PostfixExpressionAnalyser extends PseudoExpressionAnalyser {

  /**
   * Creates expression analyser.
   *
   */
  PostfixExpressionAnalyser( IXPostfixExpression postfixExpression, ILValue leftHandSide,
    CfgBuildingContext context, boolean bIsDeclaration ) {
    super( leftHandSide, context, bIsDeclaration );
    _postfixExpression = postfixExpression;
  }

  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph )
    throws GraphCreationException, LanguageModelException {
    UnaryOperator operator = _OPERATORS.get( _postfixExpression.getOperator() );

    IXExpression operandExpression = _postfixExpression.getOperand();

    ISimpleExpression operand = getSubExpressionValue( operandExpression, parentGraph );
    // Copying before the update gives the left-hand side the old value: for y = x++ with x equal
    // to 5, y gets 5 and x becomes 6.
    if( _lhs != null ) {
      BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition( _lhs, operand, parentGraph,
        getSourceLocation(), getBuilder(), _bIsDeclaration );
    }
    // A boxed operand is unboxed into a primitive lvalue, so the increment or decrement works on a
    // primitive; operand still refers to the original variable.
    ISimpleExpression unboxedOperand = BoxedTypesUtil
      .unboxIfNecessaryWithLValueCreation( operand, parentGraph, getSourceLocation(), getBuilder(), true );

    UCfgBuilder.createPostfixExpression( operator, unboxedOperand, getBuilder(), parentGraph,
      getSourceLocation(), null, _bIsDeclaration );

    // When unboxing produced a separate lvalue, the updated primitive is boxed back into the
    // original variable; without this the change would stay in the copy.
    if( !operand.equals( unboxedOperand ) ) {
      BoxedTypesUtil.autoboxIfNecessary( (ILValue)operand, unboxedOperand, parentGraph,
        getSourceLocation(), getBuilder() );
    }
    return null;
  }

  private IXPostfixExpression _postfixExpression = null;

  @Override
  protected final IXASTNode getNode() {
    return _postfixExpression;
  }

  /**
   * Holds only the two postfix operators; any other key makes get return null.
   */
  private static final Map<IXPostfixExpression.Operator,UnaryOperator> _OPERATORS =
    new LinkedHashMap<IXPostfixExpression.Operator,UnaryOperator>();

  static {
    _OPERATORS.put( IXPostfixExpression.Operator.DECREMENT, UnaryOperator.DECREMENT );
    _OPERATORS.put( IXPostfixExpression.Operator.INCREMENT, UnaryOperator.INCREMENT );
  }

}
