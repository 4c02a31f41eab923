/*
 * Builds the control flow graph of a lambda expression as a method, handling either a block body
 * or a single-expression body. While the body is analysed, the lambda context's current scope is
 * given the enclosing analyser context's current scope as its enclosing scope. That link is
 * cleared to null once the body graph is built. For expression bodies, the shared analyser is
 * switched to the lambda's context for the build and then switched back.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.internal.analysers.AstNodeAnalyser;
import com.ellelia.jtest.flowanalyzer.internal.analysers.LambdaExpressionAnalyser;
import com.ellelia.jtest.flowanalyzer.internal.analysers.StatementAnalyser;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.ExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

public class LambdaMethodCfgBuildingDirector extends CfgBuildingDirector {

  public LambdaMethodCfgBuildingDirector( SourceLocationFactory sourceFactory,
                                          ICfgBuildingListener buildingListener,
                                          CfgBuildingContext enclosingContext,
                                          IXLambdaExpression expression,
                                          IModelMethod method,
                                          AstNodeAnalyser analyser ) {
    super( sourceFactory, buildingListener, enclosingContext );
    _expression = expression;
    _method = method;
    // The analyser is the one analysing the enclosing code. internalBuild reads its context and,
    // for expression bodies, temporarily replaces it.
    _analyser = analyser;
  }

  protected IModelMethod getMethod() {
    return _method;
  }

  @Override
  protected IExceptionBlockSourceRangeProvider getScopeSourceRangeProvider() {
    // The scope range runs from the lambda's start to just before the arrow; without an arrow it
    // spans the whole lambda. For example, a start of 10 with the arrow at 20 gives an end of 19
    // and a length of 19 - 10 = 9.
    if( _expression instanceof IXLambdaExpression ) {
      IXLambdaExpression lambdaExpression = (IXLambdaExpression)_expression;
      int startPosition = lambdaExpression.getStartPosition();
      int endPosition;
      if( lambdaExpression.getArrow() != null ) {
        endPosition = lambdaExpression.getArrow().getStartPosition() - 1;
      }
      else {
        endPosition = lambdaExpression.getEndPosition();
      }

      SourceLocationFactory sourceFactory = getSourceLocationFactory();
      return new ExceptionBlockSourceRangeProvider(
        sourceFactory.getSourceLocation( startPosition, endPosition - startPosition ),
        null );
    }
    else {
      return super.getScopeSourceRangeProvider();
    }
  }

  /**
   * Marks an expression body's scope with two one-character locations, at its start and at its end
   * minus one. For example, an expression from 30 to 42 yields locations (30,1) and (41,1).
   */
  private static IExceptionBlockSourceRangeProvider createBodySourceRangeProvider( IXExpression expression,
                                                                                  CfgBuildingContext context ) {
    int startPosition = expression.getStartPosition();
    int endPosition = expression.getEndPosition();
    SourceLocationFactory sourceFactory = context.getSourceLocationFactory();
    return new ExceptionBlockSourceRangeProvider(
      sourceFactory.getSourceLocation( startPosition, 1 ),
      sourceFactory.getSourceLocation( endPosition - 1, 1 ) );
  }

  @Override
  protected IMethodCfg internalBuild( CfgBuildingContext context )
    throws GraphCreationException, LanguageModelException {
    // Captured before anything changes, because it supplies the enclosing scope and is the context
    // restored after an expression body.
    CfgBuildingContext oldContext = _analyser.getContext();
    // This link is cleared again on both paths that return a graph.
    context.getBuilder().getCurrentScope().setEnclosingScope( oldContext.getBuilder().getCurrentScope() );
    IXASTNode bodyNode = ((IXLambdaExpression)_expression).getBody();
    if( bodyNode instanceof IXBlock ) {
      IXBlock body = (IXBlock)bodyNode;
      // A block body is analysed directly with the lambda's context, and the analyser's own
      // context is left unchanged.
      IRWCfg bodyGraph = StatementAnalyser.analyseStatement( body, null, context );
      context.getBuilder().getCurrentScope().setEnclosingScope( null );
      return context.getBuilder().getResult( "Java", 0, bodyGraph );
    }
    else if( bodyNode instanceof IXExpression ) {
      // Expression bodies go through the shared analyser, which must see the lambda's context.
      // That analyser must be a LambdaExpressionAnalyser, or the cast below fails.
      _analyser.setContext( context );
      IXExpression expressionBody = (IXExpression)bodyNode;
      IRWCfg bodyGraph = new RWCfg( context.getBuilder() );
      // The expression's graph is wrapped in its own scope block, entered before the analysed
      // expression is appended and left after it.
      bodyGraph.enterScopeBlock( createBodySourceRangeProvider( expressionBody, context ) );
      bodyGraph.append(
        ((LambdaExpressionAnalyser)_analyser).analyseShortLambdaExpression( expressionBody, null, context, false ) );
      bodyGraph.leaveScopeBlock();
      context.getBuilder().getCurrentScope().setEnclosingScope( null );
      IMethodCfg methodCfg = context.getBuilder().getResult( "Java", 0, bodyGraph );
      // Restored only after the result is built, so later analysis of the surrounding code runs in
      // its own context again.
      _analyser.setContext( oldContext );
      return methodCfg;
    }
    else {
      // Any other body kind is logged, and the method then returns null instead of a graph.
      Logger.INSTANCE.warn( "Body of lambda expression of unknown type" );
    }
    return null;
  }

  @Override
  protected String[] getParametersNames() {
    // Produces one name per parameter, in declaration order. A parameter of neither declaration
    // kind is logged and leaves a null entry, but i still advances so later names keep their
    // positions.
    List<IXVariableDeclaration> parameters = ((IXLambdaExpression)_expression).parameters();
    String[] names = new String[parameters.size()];
    int i = 0;
    for( Object parameter : parameters ) {
      if( parameter instanceof IXSingleVariableDeclaration ) {
        names[i] = ((IXSingleVariableDeclaration)parameter).getName().getIdentifier();
      }
      else if( parameter instanceof IXVariableDeclarationFragment ) {
        names[i] = ((IXVariableDeclarationFragment)parameter).getName().getIdentifier();
      }
      else {
        Logger.INSTANCE.warn( "No name found for parameter " + parameter );
      }
      i++;
    }
    return names;
  }

  // Data members
  private IXExpression _expression = null;
  private IModelMethod _method = null;
  private AstNodeAnalyser _analyser = null;
}
