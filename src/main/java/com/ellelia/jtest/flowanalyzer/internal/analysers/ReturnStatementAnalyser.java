/*
 * Builds the control-flow graph fragment for one Java return statement. Any returned expression is
 * analysed into a fresh graph, boxed into a temporary when the method's return type calls for it,
 * and promoted to that return type. A return element carrying the final value is appended last, so
 * every definition the value needs comes before it.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.ReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.flowanalysis.util.ImplicitPrimitiveTypeConvertionUtil;
import com.ellelia.xtest.language.api.LanguageModelException;

class ReturnStatementAnalyser extends StatementAnalyser {

  /**
   * Return statement analysed.
   */
  private IXReturnStatement _returnStatement = null;

  /**
   * Constructor.
   * @param rs ReturnStatement.
   * @param context current context.
   */
  ReturnStatementAnalyser( IXReturnStatement rs, CfgBuildingContext context ) {
    super( context );
    _returnStatement = rs;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IRWCfg analyse() throws GraphCreationException, LanguageModelException {
    // Created before the expression is analysed so that getSubExpressionValue can append the
    // definitions computing the value into it.
    IRWCfg graph = new RWCfg( getBuilder() );
    // Stays null for a bare return; null fails the instanceof test below, so boxing is skipped.
    ISimpleExpression returnValue = null;
    IXExpression exp = _returnStatement.getExpression();
    if( exp != null ) {
      returnValue = getSubExpressionValue( exp, graph );
    }

    // we need to handle automatic boxing of return values
    if( (returnValue instanceof ITyped)
        && BoxedTypesUtil
            .shouldBox( ((ITyped)returnValue).getType(), getBuilder().getMethod().getReturnGeneralType() ) ) {
      // Typed with the method's declared return type, e.g. an int value returned from a method
      // declared to return Integer.
      TemporaryVariable tmp = getBuilder().createTemporaryVariable( getBuilder().getMethod().getReturnGeneralType() );
      BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition( tmp,
          returnValue,
          graph,
          getSourceLocation(),
          getBuilder(),
          true );

      // Later steps and the return element see the boxed temporary instead of the primitive value.
      returnValue = tmp;
    }

    // need to handle convert return value to the return type
    // e.g. int foo(){ return this.i;}
    // where i is char
    returnValue = (ISimpleExpression)ImplicitPrimitiveTypeConvertionUtil.promoteExpressionTypeIfNeeded( getBuilder()
        .getMethod()
        .getReturnGeneralType(),
        returnValue,
        graph,
        getSourceLocation(),
        getBuilder() );

    ReturnStatement retStatement = getBuilder().createReturnStatement( getSourceLocation(), returnValue );
    // Appended after the boxing and promotion definitions so the returned value is defined before
    // the return is reached.
    graph.append( retStatement );
    return graph;
  }

  @Override
  protected final IXASTNode getNode() {
    return _returnStatement;
  }
}
