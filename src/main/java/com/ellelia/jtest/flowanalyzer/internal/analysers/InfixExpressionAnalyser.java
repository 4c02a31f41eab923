/*
 * Turns a binary or chained infix expression such as a + b + c into CFG expressions. Operands are
 * gathered into one array (left, right, then the extended operands), and the operator picks one of
 * two paths: && and || build short-circuit structure through UCfgBuilder into boolean temporaries,
 * while other operators evaluate operands in order, store each partial result in a temporary,
 * unbox and promote the last pair, and return a binary operator expression or a folded constant.
 * _resultType is set at the start of analyseExpression and types the temporaries made for partial
 * results.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.PrimitiveConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.UOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.flowanalysis.util.ImplicitPrimitiveTypeConvertionUtil;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.Collection;
import java.util.Iterator;

class InfixExpressionAnalyser extends PseudoExpressionAnalyser {

  /**
   * Mapped from the operator's text at construction; shared by both paths.
   */
  private BinaryOperator _operator            = null;
  private IXInfixExpression _infixExpression  = null;
  /**
   * Null until analyseExpression runs; addBinaryOperator reads it.
   */
  private IModelGeneralType _resultType       = null;

  InfixExpressionAnalyser( IXInfixExpression infixExpression, ILValue lhs, CfgBuildingContext context,
      boolean bIsDeclaration ) {
    super( lhs, context, bIsDeclaration );
    _infixExpression = infixExpression;
    _operator = (BinaryOperator)UOperator.getOperator( _infixExpression.getOperator().toString() );
  }

  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {
    // Resolved before either path, since addBinaryOperator creates its temporaries with this type.
    _resultType = resolveExpressionGeneralType( _infixExpression );

    // Operator ids act as bit flags; masking with _LOGICAL_AND_OR selects the short-circuit path
    // only for conditional and/or.
    if( ( _LOGICAL_AND_OR & _operator._id ) != 0 ) {
      return createLogicExpressionGraph( parentGraph );
    }
    else {
      return createNonlogicExpressionGraph( parentGraph );
    }
  }

  /**
   * For == and != unboxing happens only when some operand's type is known not to be boxed, so
   * Integer == Integer stays a reference comparison while Integer == int compares values; a null
   * or TRUE from isBoxed does not count. Operands whose type fails to resolve are logged and
   * skipped. Any other operator always unboxes.
   */
  private boolean shouldUseAutoboxing( IXExpression[] aOperands ) {
    if( UOperator.isAnyOf( _operator, UOperator.EQUAL_NOT_EQUAL ) ) {
      // unbox only if some operand is known not to be a boxed type
      for( int i = 0; i < aOperands.length; i++ ) {
        try {
          IModelGeneralType type = resolveExpressionGeneralType( aOperands[i] );
          if( Boolean.FALSE.equals( BoxedTypesUtil.isBoxed( type ) ) ) {
            return true;
          }
        }
        catch( GraphCreationException ex ) {
          Logger.INSTANCE.warn( ex );
        }
      }
      return false;
    }
    else {
      return true;
    }
  }

  private IExpression createNonlogicExpressionGraph( IRWCfg parentGraph )
    throws GraphCreationException,
      LanguageModelException {

    IXExpression[] aOperands = extractAllOperands( _infixExpression );

    // Evaluated first so its steps land in parentGraph before those of later operands, matching
    // left-to-right evaluation.
    ISimpleExpression leftOperand = getSubExpressionValue( aOperands[0], parentGraph );
    boolean bShouldUseAutoboxing = shouldUseAutoboxing( aOperands );
    if( bShouldUseAutoboxing ) {
      leftOperand = BoxedTypesUtil.unboxIfNecessaryWithLValueCreation( leftOperand,
          parentGraph,
          getSourceLocation( aOperands[0] ),
          getBuilder(),
          false );
    }

    // Partial results get locations that start at the first operand and end at the current one.
    int startOffset = aOperands[0].getStartPosition();

    ISimpleExpression rightOperand = null;
    // for (a op1 b op2 c ...) just perform compline simplification
    // as op1 and op2 (etc...) are supposed to be the same
    for( int i = 1; i < aOperands.length - 1; i++ ) {
      rightOperand = getSubExpressionValue( aOperands[i], parentGraph );
      if( bShouldUseAutoboxing ) {
        rightOperand = BoxedTypesUtil.unboxIfNecessaryWithLValueCreation( rightOperand,
            parentGraph,
            getSourceLocation( aOperands[i] ),
            getBuilder(),
            false );
      }

      leftOperand = addBinaryOperator( parentGraph,
          leftOperand,
          rightOperand,
          aOperands[i].getStartPosition() - startOffset + aOperands[i].getLength(),
          startOffset );

    }

    // The last operand is handled outside the loop so the final operation is returned as an
    // expression instead of being stored in a temporary.
    rightOperand = getSubExpressionValue( aOperands[aOperands.length - 1], parentGraph );
    if( bShouldUseAutoboxing ) {
      rightOperand = BoxedTypesUtil.unboxIfNecessaryWithLValueCreation( rightOperand,
          parentGraph,
          getSourceLocation( aOperands[aOperands.length - 1] ),
          getBuilder(),
          false );
    }

    // promote each operand to the other's type where needed
    if( rightOperand instanceof ITyped ) {
      // The left side, which sits at the second-to-last operand, is promoted to the right's type,
      // then the right to the left's possibly updated type, aiming at a common type for the final
      // operation.
      leftOperand = (ISimpleExpression)ImplicitPrimitiveTypeConvertionUtil.promoteExpressionTypeIfNeeded( ( (ITyped)rightOperand ).getType(),
          leftOperand,
          parentGraph,
          getSourceLocation( aOperands[aOperands.length - 2] ),
          getBuilder() );
    }

    if( leftOperand instanceof ITyped ) {
      rightOperand = (ISimpleExpression)ImplicitPrimitiveTypeConvertionUtil.promoteExpressionTypeIfNeeded( ( (ITyped)leftOperand ).getType(),
          rightOperand,
          parentGraph,
          getSourceLocation( aOperands[aOperands.length - 1] ),
          getBuilder() );
    }


    // Two constants fold to one value; a folded boolean is recreated carrying the text of the
    // unreduced expression.
    PrimitiveConstant result = reduce( leftOperand, rightOperand );
    if( result != null ) {
      if( result instanceof BooleanConstant ) {
        BooleanConstant boolConst = (BooleanConstant)result;
        return BooleanConstant.get( boolConst.getType(),
            boolConst.getValue(),
            boolConst.getName(),
            new BinaryOperatorExpression( _operator, leftOperand, rightOperand ).toString() );
      }
      return result;
    }

    return new BinaryOperatorExpression( _operator, leftOperand, rightOperand );
  }

  /**
   * Returns null unless both operands are primitive constants; any exception from evaluate also
   * yields null, so the expression stays unreduced instead of failing the analysis.
   */
  private PrimitiveConstant reduce( ISimpleExpression leftOperand, ISimpleExpression rightOperand ) {
    if( leftOperand instanceof PrimitiveConstant && rightOperand instanceof PrimitiveConstant ) {
      // if it throws an exception, just return null to get the default non-reduced behavior.
      try {
        return _operator.evaluate( (PrimitiveConstant)leftOperand, (PrimitiveConstant)rightOperand );
      }
      catch( Exception ex ) {
        return null;
      }
    }
    return null;
  }

  /**
   * Each operand gets its own subgraph so UCfgBuilder.createLogicalExpression can place it on the
   * short-circuit path. For a && b && c the entry for b is replaced by a temporary holding a && b
   * with its own graph, and the final call joins that with c into the caller's graph; with two
   * operands only the final call runs.
   */
  private TemporaryVariable createLogicExpressionGraph( IRWCfg graph )
    throws GraphCreationException,
      LanguageModelException {

    IXExpression[] aOperands = extractAllOperands( _infixExpression );

    UCfgBuilder.ExpressionData aData[] = new UCfgBuilder.ExpressionData[aOperands.length];
    for( int i = 0; i < aOperands.length; i++ ) {
      IRWCfg subCfg = new RWCfg( getBuilder() );
      ISimpleExpression expression = getSubExpressionValue( aOperands[i], subCfg );
      expression = BoxedTypesUtil.unboxIfNecessaryWithLValueCreation( expression,
          subCfg,
          getSourceLocation( aOperands[i] ),
          getBuilder(),
          false );

      aData[i] = new UCfgBuilder.ExpressionData( expression, subCfg, getSourceLocation( aOperands[i] ) );
      // Middle operands are joined with the entry before them; the last pair is joined after the
      // loop directly into the caller's graph.
      if( i >= 1 && i < aOperands.length - 1 ) {
        // all other operators are homogeneous in the operator, so just assume they're the same and only use the
        // first operator
        int startOffset = aOperands[0].getStartPosition();
        SourceLocation location = getSourceLocation( aOperands[i].getStartPosition() -
                                                     startOffset +
                                                     aOperands[i].getLength(),
            startOffset );
        TemporaryVariable temp = getBuilder().createTemporaryVariable( getBooleanType() );

        IRWCfg componentGraph = new RWCfg( getBuilder() );
        UCfgBuilder.createLogicalExpression( _operator,
            aData[i - 1],
            aData[i],
            getBuilder(),
            componentGraph,
            temp,
            true,
            location );
        // Replacing the entry makes the accumulated result the left side for the next operand.
        aData[i] = new UCfgBuilder.ExpressionData( temp, componentGraph, location );
      }
    }

    // Holds the value of the whole expression and is returned to the caller.
    TemporaryVariable tmp = getBuilder().createTemporaryVariable( getBooleanType() );

    int startOffset = aOperands[0].getStartPosition();
    SourceLocation location = getSourceLocation( aOperands[aOperands.length - 1].getStartPosition() -
                                                 startOffset +
                                                 aOperands[aOperands.length - 1].getLength(),
        startOffset );

    UCfgBuilder.createLogicalExpression( _operator,
        aData[aOperands.length - 2],
        aData[aOperands.length - 1],
        getBuilder(),
        graph,
        tmp,
        true,
        location );
    return tmp;
  }

  /**
   * A constant pair is folded without adding anything to the graph; otherwise a temporary of
   * _resultType is defined by the binary expression at the given span, appended to parentGraph,
   * and returned as the new left operand.
   */
  private ISimpleExpression addBinaryOperator( IRWCfg parentGraph,
                                               ISimpleExpression leftOperand,
                                               ISimpleExpression rightOperand,
                                               int length,
                                               int offset ) {
    // reduce whenever possible
    ISimpleExpression result = reduce( leftOperand, rightOperand );
    if( result != null ) {
      return result;
    }

    ILValue baseLHS = getBuilder().createTemporaryVariable( _resultType );
    IExpression operatorExpression = new BinaryOperatorExpression( _operator, leftOperand, rightOperand );
    SourceLocation sourceLocation = getSourceLocation( length, offset );
    ControlFlowElement basicBlock = getBuilder().createDefinition( baseLHS, operatorExpression, true, sourceLocation );
    parentGraph.append( basicBlock );
    return baseLHS;
  }

  /**
   * The array size is the extended count plus two; for a - b - c - d, with c and d as extended
   * operands, the result is [a, b, c, d], which both paths index from 0 to length - 1.
   */
  protected static IXExpression[] extractAllOperands( IXInfixExpression infixExpression ) {
    Collection<IXExpression> extendedOperands = infixExpression.extendedOperands();

    IXExpression[] aOperands = new IXExpression[extendedOperands.size() +
                                                2];
    aOperands[0] = infixExpression.getLeftOperand();
    aOperands[1] = infixExpression.getRightOperand();
    Iterator<IXExpression> iter = extendedOperands.iterator();

    int i = 2;
    while( iter.hasNext() ) {
      aOperands[i] = iter.next();
      i++;
    }

    return aOperands;
  }

  @Override
  protected final IXASTNode getNode() {
    return _infixExpression;
  }

  /**
   * Bitmask tested against _operator._id in analyseExpression.
   */
  private static final long _LOGICAL_AND_OR = BinaryOperator.CONDITIONAL_AND._id |
                                              BinaryOperator.CONDITIONAL_OR._id;
}
