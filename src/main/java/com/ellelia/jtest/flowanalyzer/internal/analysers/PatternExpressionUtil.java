/*
 * Lowers a Java pattern match (a type, record or guarded pattern applied to an operand) into
 * control-flow graph nodes. getOperatorExpression stores the instanceof result in a boolean
 * temporary and then branches on it. The then branch, built by getThenBranch, binds the pattern
 * variable from the operand, casting only when the static type is not already assignable.
 * handlePatternRecursive walks record components by field access and adds nested instanceof
 * checks. Guard conditions and failed nested checks all jump to one else branch, shared across the
 * whole pattern tree; for record and guarded patterns that branch sets the temporary back to
 * false. getPatternType supplies the type to test for each pattern kind.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXGuardedPattern;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXPattern;
import com.ellelia.jtest.parser.api.java.IXRecordPattern;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.element.Definition;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.scoped.LocalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast.CastOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.InstanceofOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UModelGeneralType;

/**
 * Creates a CFG for a pattern expression.
 *
 */
final class PatternExpressionUtil {

  /**
   * Returns the boolean temporary so the caller can use it as the value of the whole instanceof
   * expression, read after the if statement appended here.
   */
  public static TemporaryVariable getOperatorExpression( IRWCfg parentGraph, CfgBuildingContext context,
    CfgBuilder builder, SourceLocation location, ISimpleExpression operand,
    IModelGeneralType generalType, IXPattern pattern )
    throws GraphCreationException, LanguageModelException {
    InstanceofOperatorExpression instanceOf =
      new InstanceofOperatorExpression( operand, generalType );
    TemporaryVariable temp = builder
      .createTemporaryVariableWithFullScopeLife( builder.getLanguageDialect().getPrimitiveBoolean() );
    Definition instanceofDefinition =
      builder.createDefinition( temp, instanceOf, true, location );
    // The instanceof definition is appended before the if, so the branch condition reads the value
    // just computed.
    parentGraph.append( instanceofDefinition );

    IRWCfg elseBranch = new RWCfg( builder );
    // The else branch is shared with the guard and nested checks built in the then branch. For a
    // guarded or record pattern it resets the temporary to false, because a failed guard or nested
    // check arrives there after instanceof has already stored true.
    if( pattern instanceof IXGuardedPattern || pattern instanceof IXRecordPattern ) {
      elseBranch
        .append( builder.createDefinition( temp, BooleanConstant.get( temp.getType(), false ), false ) );
    } else {
      // A plain type pattern can only fail at the outer instanceof, which already stored false, so
      // its else branch needs only a no-op node.
      elseBranch.append( builder.createNoOpCfg( null ) );
    }
    // The same elseBranch is handed to getThenBranch, where guards and nested checks target it,
    // and is also used as this if's else, so every failure path ends in one graph.
    parentGraph.append( UCfgBuilder.createIfStatement( temp,
      getThenBranch( context, builder, location, operand, elseBranch, pattern ), elseBranch, builder,
      null ) );
    return temp;
  }

  /**
   * True when the expression's static type is assignable to the target, for example a String
   * operand tested against Object; the value is then used without a cast, and nested components
   * skip their instanceof. An expression that is not ITyped always gets the cast or check.
   */
  private static boolean isCheckForInstanceOfNotNeeded( ISimpleExpression expression,
    IModelGeneralType targetType ) {
    return expression instanceof ITyped &&
      UModelGeneralType.isAssignableFrom( targetType, ((ITyped)expression).getType() );
  }

  private static IRWCfg getThenBranch( CfgBuildingContext context, CfgBuilder builder,
    SourceLocation location, ISimpleExpression operand, IRWCfg elseBranch, IXPattern pattern )
    throws GraphCreationException, LanguageModelException {
    IRWCfg thenBranch = new RWCfg( builder );

    // For a guarded pattern this resolves the inner pattern's type, because getPatternType unwraps
    // the guard.
    IModelGeneralType generalType =
      AstNodeAnalyser.resolveGeneralType( getPatternType( pattern ), builder.getMethod().getProject(), context );

    IExpression right;
    if( isCheckForInstanceOfNotNeeded( operand, generalType ) ) {
      right = operand;
    } else {
      right = new CastOperatorExpression( operand, generalType );
    }
    if( pattern instanceof IXTypePattern ) {
      IXSingleVariableDeclaration declaration = ((IXTypePattern)pattern).getPatternVariable();
      // Type pattern: declares a local under the source name and assigns the operand to it in the
      // then branch, cast when needed.
      LocalVariable localVariable = builder.createLocalVariable( generalType,
        declaration.getName().getIdentifier(), UAstNode.getFlags( declaration ) );
      thenBranch.append(
        builder.createDefinition( localVariable, right, true, location ) );
    } else if( pattern instanceof IXRecordPattern ) {
      // Record pattern: the operand is first stored in a temporary, so each component can be read
      // by field access from a single lvalue.
      TemporaryVariable tmp =
        UCfgBuilder.createTemporaryVariableDefinition( builder, generalType, right, location, thenBranch );
      handlePatternRecursive( context, builder, pattern, tmp, thenBranch, elseBranch );
    } else if( pattern instanceof IXGuardedPattern ) {
      IXGuardedPattern guardedPattern = (IXGuardedPattern)pattern;
      IXPattern subPattern = guardedPattern.getPattern();
      SourceLocation subPatternLocation = getSourceLocation( context, subPattern );
      // Guarded pattern: the then branch is replaced by the one built for the inner pattern,
      // located at the inner pattern's own source range. Bindings therefore happen before the
      // guard, and the guard can read them.
      thenBranch = getThenBranch( context, builder, subPatternLocation, operand, elseBranch, subPattern );
      IXExpression expression = guardedPattern.getExpression();
      TemporaryVariable tmp = builder.createTemporaryVariable( builder.getLanguageDialect().getPrimitiveBoolean() );
      // The guard is analysed into the then branch with tmp as its target. The returned expression
      // is then stored into a fresh boolean temporary, which replaces tmp.
      PseudoExpressionAnalyser analyser = PseudoExpressionAnalyser.findAnalyser( expression, tmp, context, true );
      IExpression whenClauseExpr = analyser.analyseExpression( thenBranch );
      tmp = UCfgBuilder.createTemporaryVariableDefinition( builder,
        builder.getLanguageDialect().getPrimitiveBoolean(), whenClauseExpr, location, thenBranch );
      // A false guard goes to the shared else branch, which resets the instanceof result to false.
      // A true guard goes to a no-op and leaves the result true.
      thenBranch.append( UCfgBuilder.createIfStatement( tmp, builder.createNoOpCfg( null ), elseBranch, builder, null ) );
    }

    return thenBranch;
  }

  private static void handlePatternRecursive( CfgBuildingContext context, CfgBuilder builder,
    IXPattern subPattern, ILValue lValue, IRWCfg graph, IRWCfg elseBranch ) {
    // Components are matched by position: the nth nested pattern is applied to a field access of
    // the nth field of the resolved record type. For example, in Point(int x, int y), x reads
    // fields[0] and y reads fields[1] of lValue. recordFields must have at least as many entries
    // as there are nested patterns, or the indexing throws. A nested record pattern adds no nodes
    // of its own; only the type patterns at its leaves do.
    if( subPattern instanceof IXRecordPattern ) {
      IXRecordPattern recordPattern = (IXRecordPattern)subPattern;
      IModelGeneralType type = AstNodeAnalyser.resolveGeneralType( recordPattern.getPatternType(),
        builder.getMethod().getProject(), context );
      IModelField[] recordFields = type.getSimpleType().getFields();
      int index = 0;
      for( IXPattern subsubPattern : recordPattern.getPatterns() ) {
        handlePatternRecursive( context, builder, subsubPattern,
          FieldAccess.getInstanceFieldAccess( recordFields[index++], lValue ), graph, elseBranch );
      }
    }
    if( subPattern instanceof IXTypePattern ) {
      IXTypePattern typePattern = (IXTypePattern)subPattern;
      IXSingleVariableDeclaration declaration = typePattern.getPatternVariable();
      // The declared variable type comes from the binding, so it can differ from the component's
      // field type.
      IXVariableBinding binding = declaration.resolveBinding();

      IModelGeneralType identifierType =
        AstNodeAnalyser.resolveBindingGeneralType( binding.getType(), builder.getMethod().getProject(), context );
      LocalVariable localVariable =
        builder.createLocalVariable( identifierType, declaration.getName().getIdentifier(),
          UAstNode.getFlags( declaration ) );

      TemporaryVariable tmp = builder.createTemporaryVariable( identifierType );
      // lValue is replaced by the result of boxIfNecessary, which uses tmp and may append nodes to
      // graph; the check below and the binding use that result.
      lValue = (ILValue)BoxedTypesUtil.boxIfNecessary( tmp, lValue, graph,
        getSourceLocation( context, subPattern ), builder );

      // When the component's static type already fits, the local is assigned directly with no
      // check, so this component never sends control to elseBranch.
      if( isCheckForInstanceOfNotNeeded( lValue, identifierType ) ) {
        graph.append( builder.createDefinition( localVariable, lValue, true,
          getSourceLocation( context, subPattern ) ) );
      } else {
        // Otherwise the nested instanceof gets its own boolean temporary. On success the cast
        // value is bound, and on failure control joins the shared elseBranch. Later components are
        // appended to graph after this if.
        InstanceofOperatorExpression instanceOf = new InstanceofOperatorExpression( lValue,
          identifierType );
        TemporaryVariable temp = builder
          .createTemporaryVariableWithFullScopeLife( builder.getLanguageDialect().getPrimitiveBoolean() );
        Definition instanceofDefinition = builder.createDefinition( temp, instanceOf, true,
          getSourceLocation( context, subPattern ) );
        graph.append( instanceofDefinition );

        IRWCfg thenBranch = new RWCfg( builder );
        CastOperatorExpression castOperatorExpression = new CastOperatorExpression( lValue,
          identifierType );
        thenBranch.append( builder.createDefinition( localVariable, castOperatorExpression, true,
          getSourceLocation( context, subPattern ) ) );
        graph.append( UCfgBuilder.createIfStatement( temp, thenBranch, elseBranch, builder,
          getSourceLocation( context, subPattern ) ) );
      }
    }
  }

  /**
   * Converts the node's start offset and length into a source location through the context's
   * factory.
   */
  private static SourceLocation getSourceLocation( CfgBuildingContext context, IXASTNode node ) {
    return context.getSourceLocationFactory().getSourceLocation( node.getStartPosition(), node.getLength() );
  }

  /**
   * A guarded pattern unwraps recursively to its inner pattern's type. Any pattern kind other than
   * the three handled throws IllegalArgumentException.
   */
  public static IXType getPatternType( IXPattern pattern ) {
    if( pattern instanceof IXTypePattern ) {
      return ((IXTypePattern)pattern).getPatternVariable().getType();
    } else if( pattern instanceof IXRecordPattern ) {
      return ((IXRecordPattern)pattern).getPatternType();
    } else if( pattern instanceof IXGuardedPattern ) {
      return getPatternType( ((IXGuardedPattern)pattern).getPattern() );
    } else {
      throw new IllegalArgumentException( "Unknown pattern: " + pattern.getClass() );
    }
  }

}
