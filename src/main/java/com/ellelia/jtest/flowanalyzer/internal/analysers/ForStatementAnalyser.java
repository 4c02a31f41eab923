/*
 * Builds control-flow subgraphs for a Java for loop by supplying the hooks of its loop superclass:
 * the condition, the body, and separate graphs for the initializer list and the updater list. Both
 * lists go through one helper that appends one graph per element in source order. The loop is
 * reported as pre-condition, and a missing condition becomes the builder's boolean true constant.
 * The for-statement node is also what getNode reports.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.Iterator;
import java.util.List;

class ForStatementAnalyser extends LoopStatementAnalyser {

  private IXForStatement _forStatement = null;
  /**
   * Kept here as well as passed to super so that createExpressionsSubGraph can hand it to
   * analyseStatement for elements that are statements.
   */
  private ILValue        _lhs;

  ForStatementAnalyser( IXForStatement forStatement, ILValue lhs, CfgBuildingContext context ) {
    super( lhs, context );
    _forStatement = forStatement;
    _lhs = lhs;
  }

  @Override
  protected IXExpression getControlExpression() {
    return _forStatement.getExpression();
  }

  @Override
  protected boolean isPreConditionLoop() {
    // A for loop tests its condition before the first iteration, so the body may run zero times.
    return true;
  }

  @Override
  protected IXStatement getLoopBodyStatement() {
    return _forStatement.getBody();
  }

  @Override
  protected IRWCfg createInitPartGraph() throws GraphCreationException, LanguageModelException {
    return createExpressionsSubGraph( _forStatement.initializers() );
  }

  @Override
  protected IRWCfg createUpdatePartGraph() throws GraphCreationException, LanguageModelException {
    return createExpressionsSubGraph( _forStatement.updaters() );
  }

  /**
   * Elements are analysed in list order and each graph is appended to one new RWCfg, which keeps
   * Java's left-to-right order for comma-separated parts such as i = 0, j = n or i++, j--; an
   * empty list gives an empty graph.
   */
  private IRWCfg createExpressionsSubGraph( List<? extends IXASTNode> list )
    throws GraphCreationException,
      LanguageModelException {
    IRWCfg expressionsGraph = new RWCfg( getBuilder() );
    Iterator<? extends IXASTNode> nodesIterator = list.iterator();
    while( nodesIterator.hasNext() ) {
      IXASTNode node = nodesIterator.next();
      IRWCfg singleExpressionGraph;
      // Statements are checked first, then declarations such as int i = 0, j = 1 (all fragments
      // analysed together with the declared type), then plain expressions such as i++, which are
      // analysed with no left-hand side; any other node raises InternalGraphCreationException.
      if( node instanceof IXStatement ) {
        singleExpressionGraph = analyseStatement( (IXStatement)node, _lhs, getContext() );
      }
      else {
        if( node instanceof IXVariableDeclarationExpression ) {
          IXVariableDeclarationExpression expression = (IXVariableDeclarationExpression)node;
          singleExpressionGraph = VariableDeclarationFragmentsAnalyser.LOCAL_VARIABLE_DECLARATION_ANALYSER.analyse( getContext(), expression.fragments(),
              expression.getType(), false
              , false
              , UAstNode.getFlags( expression ) );
        }
        else {
          if( node instanceof IXExpression ) {
            // expression-statement
            singleExpressionGraph = PseudoExpressionAnalyser.analyseExpression( node, null, getContext(), false );
          }
          else {
            throw new InternalGraphCreationException( "Unexpected node: ", node );
          }
        }
      }
      expressionsGraph.append( singleExpressionGraph );
    }
    return expressionsGraph;
  }

  @Override
  protected ISimpleExpression analyseControlValue( IRWCfg currentGraph )
    throws GraphCreationException,
      LanguageModelException {
    IXExpression controlValueExpression = getControlExpression();
    // for(;;) has no condition expression, so the builder's boolean true constant is returned as
    // the control value.
    if( controlValueExpression == null ) {
      return getBuilder().getBooleanTrue();
    }
    else {
      // The condition's steps are appended to currentGraph, so they come before the point where
      // the value is used.
      return getSubExpressionValue( controlValueExpression, currentGraph );
    }
  }

  @Override
  protected final IXASTNode getNode() {
    return _forStatement;
  }
}
