/* Stand-in for the flow-analysis engine's graph builder API (com.ellelia.xtest.flowanalysis.cfg.building), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building;

import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.BranchStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.CatchBlock;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.AllocationExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.FakeModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.UModelElement;

import java.math.BigInteger;

/**
 * Graph patterns that the front ends share: branches, short-circuit operators, increments,
 * temporaries, object creation.
 */
public final class UCfgBuilder {

  private UCfgBuilder() {
  }

  /**
   * A branch on the control value to the then and else fragments (an empty one stands for a
   * no-op), which join afterwards.
   */
  public static IRWCfg createIfStatement( ISimpleExpression controlValue, IRWCfg thenGraph, IRWCfg elseGraph,
                                          CfgBuilder builder, SourceLocation sourceLocation ) {
    BranchStatement branch = new BranchStatement( sourceLocation, builder.getFlagsToBeAppended(), controlValue );
    RWCfg thenPart = nonEmpty( thenGraph, builder );
    RWCfg elsePart = nonEmpty( elseGraph, builder );
    branch.addSuccessor( thenPart.getLeader() );
    branch.addSuccessor( elsePart.getLeader() );
    RWCfg result = (RWCfg)builder.createOneElementGraph( branch );
    result.append( thenPart );
    result.absorb( elsePart );
    return result;
  }

  private static RWCfg nonEmpty( IRWCfg graph, CfgBuilder builder ) {
    if( graph == null || graph.isEmpty() ) {
      return (RWCfg)builder.createNoOpCfg( null );
    }
    return (RWCfg)graph;
  }

  /**
   * The operands of a short-circuit operator: the value and the fragment that computes it.
   */
  public static class ExpressionData {

    private final ISimpleExpression _value;
    private final IRWCfg _graph;
    private final SourceLocation _sourceLocation;

    public ExpressionData( ISimpleExpression value, IRWCfg graph, SourceLocation sourceLocation ) {
      _value = value;
      _graph = graph;
      _sourceLocation = sourceLocation;
    }
  }

  /**
   * result = left && right (or ||), computing the right operand only when the left one does not
   * decide: left's fragment, a branch on its value, then either right's fragment and result =
   * right, or result = the deciding constant.
   */
  public static void createLogicalExpression( BinaryOperator operator, ExpressionData left, ExpressionData right,
                                              CfgBuilder builder, IRWCfg graph, TemporaryVariable result,
                                              boolean bDeclaration, SourceLocation sourceLocation ) {
    boolean bAnd = operator == BinaryOperator.CONDITIONAL_AND || operator == BinaryOperator.AND;
    graph.append( left._graph );
    IRWCfg evaluateRight = new RWCfg( builder );
    evaluateRight.append( right._graph );
    evaluateRight.append( builder.createDefinition( result, right._value, bDeclaration, right._sourceLocation ) );
    BooleanConstant decided = BooleanConstant.get( builder.getLanguageDialect().getPrimitiveBoolean(), !bAnd );
    IRWCfg shortCut = builder.createOneElementGraph( builder.createDefinition( result, decided, bDeclaration, left._sourceLocation ) );
    graph.append( bAnd ? createIfStatement( left._value, evaluateRight, shortCut, builder, sourceLocation )
                       : createIfStatement( left._value, shortCut, evaluateRight, builder, sourceLocation ) );
  }

  /**
   * ++x or --x: x = x + 1 (or - 1), and the new x is the value; other operators give the
   * operator expression.
   */
  public static IExpression createPrefixExpression( UnaryOperator operator, ISimpleExpression operand, CfgBuilder builder,
                                                    IRWCfg graph, SourceLocation sourceLocation ) {
    if( (operator == UnaryOperator.INCREMENT || operator == UnaryOperator.DECREMENT) && operand instanceof ILValue ) {
      graph.append( builder.createDefinition( (ILValue)operand, step( operator, (ILValue)operand ), false, sourceLocation ) );
      return operand;
    }
    return new UnaryOperatorExpression( operator, operand );
  }

  /**
   * x++ or x--: the old value goes to a temporary (when it is used), then x = x + 1 (or - 1); the
   * value is the temporary, or x itself when the value is unused.
   */
  public static ISimpleExpression createPostfixExpression( UnaryOperator operator, ISimpleExpression operand,
                                                           CfgBuilder builder, IRWCfg graph, SourceLocation sourceLocation,
                                                           ILValue lhs, boolean bValueUnused ) {
    if( !(operand instanceof ILValue) ) {
      return operand;
    }
    ILValue variable = (ILValue)operand;
    ISimpleExpression result = variable;
    if( !bValueUnused ) {
      ILValue oldValue = lhs != null ? lhs : builder.createTemporaryVariable( variable.getType(), sourceLocation );
      graph.append( builder.createDefinition( oldValue, variable, true, sourceLocation ) );
      result = oldValue;
    }
    graph.append( builder.createDefinition( variable, step( operator, variable ), false, sourceLocation ) );
    return result;
  }

  private static IExpression step( UnaryOperator operator, ILValue variable ) {
    BinaryOperator arithmetic = operator == UnaryOperator.INCREMENT ? BinaryOperator.PLUS : BinaryOperator.MINUS;
    return new BinaryOperatorExpression( arithmetic, variable, IntegerConstant.get( variable.getType(), BigInteger.ONE ) );
  }

  public static TemporaryVariable createTemporaryVariableDefinition( CfgBuilder builder, IModelGeneralType type,
                                                                     IExpression expression, SourceLocation sourceLocation,
                                                                     IRWCfg graph ) {
    return createTemporaryVariableDefinition( builder, type, expression, sourceLocation, graph, sourceLocation );
  }

  /**
   * tmp = expression appended to the graph; the temporary (its location the second one) is the
   * result.
   */
  public static TemporaryVariable createTemporaryVariableDefinition( CfgBuilder builder, IModelGeneralType type,
                                                                     IExpression expression, SourceLocation sourceLocation,
                                                                     IRWCfg graph, SourceLocation variableLocation ) {
    TemporaryVariable result = builder.createTemporaryVariable( type, variableLocation );
    graph.append( builder.createDefinition( result, expression, true, sourceLocation ) );
    return result;
  }

  public static TemporaryVariable createTemporaryVariableDefinitionWithFullScopeLife( CfgBuilder builder,
                                                                                     IModelGeneralType type,
                                                                                     IExpression expression,
                                                                                     SourceLocation sourceLocation,
                                                                                     IRWCfg graph ) {
    TemporaryVariable result = builder.createTemporaryVariableWithFullScopeLife( type );
    graph.append( builder.createDefinition( result, expression, true, sourceLocation ) );
    return result;
  }

  /**
   * tmp = new T; tmp.ctor(parameters) appended to the graph; tmp is the result.
   */
  public static TemporaryVariable appendNewObjectCreation( IRWCfg graph, CfgBuilder builder, IModelMethod constructor,
                                                           ISimpleExpression[] parameters, SourceLocation sourceLocation ) {
    IModelGeneralType type = constructor.getDeclaringType().toGeneralType();
    TemporaryVariable result = builder.createTemporaryVariable( type, sourceLocation );
    graph.append( builder.createDefinition( result, new AllocationExpression( type, null ), true, sourceLocation ) );
    MethodCall.ComponentsBundle components = new MethodCall.ComponentsBundle( constructor, result, parameters, null );
    graph.append( builder.createMethodCall( sourceLocation, components, false, false ) );
    return result;
  }

  /**
   * The reference to the object of the given type around the current method: this, or the chain
   * of enclosing-instance fields from this out to that type.
   */
  public static ILValue findParentField( CfgBuilder builder, IModelType ownerType ) {
    ILValue result = builder.getThisReference();
    IModelType type = builder.getMethod().getDeclaringType();
    while( type != null && ownerType != null && !ownerType.isAssignableFrom( type ) ) {
      IModelType enclosingType = type.getDeclaringType();
      if( enclosingType == null ) {
        break;
      }
      FakeModelField accessor = new FakeModelField( type, enclosingType.toGeneralType(),
                                                    UModelElement.getArtificialEntityName( "parent" ), true );
      result = FieldAccess.getInstanceFieldAccess( accessor, result );
      type = enclosingType;
    }
    return result;
  }

  /**
   * The catch block that the given current block is, or null.
   */
  public static CatchBlock getCurrentCatchBlock( Object currentBlock ) {
    return currentBlock instanceof CatchBlock ? (CatchBlock)currentBlock : null;
  }
}
