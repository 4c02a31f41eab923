/*
 * Builds the graph for a throw statement: the thrown expression is evaluated first into a fresh
 * graph, and a throw element using the resulting value is appended after it. A null literal is
 * replaced by a Throwable-typed temporary defined as null, so the throw element gets a typed
 * value. For example, throw null; yields a definition tmp = null at the expression's location,
 * followed by throw tmp.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.Definition;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Analyses Java's throw statement.
 * When a null literal is thrown, a temporary Throwable variable defined as null is used as the thrown value.
 */
class ThrowStatementAnalyser extends StatementAnalyser {

  private final IXThrowStatement _throwStatement;

  ThrowStatementAnalyser( IXThrowStatement throwStatement, CfgBuildingContext context ) {
    super( context );
    _throwStatement = throwStatement;
  }

  @Override
  public IRWCfg analyse()
    throws GraphCreationException, LanguageModelException {
    IXExpression exp = _throwStatement.getExpression();
    IRWCfg graph = new RWCfg( getBuilder() );
    // Evaluating into the same graph keeps source order: for throw new E(), the elements for the
    // construction come before the throw element.
    ISimpleExpression value = getSubExpressionValue( exp, graph );
    ITyped thrownValue;

    if( NullReference.INSTANCE.equals( value ) ) {
      SourceLocation expressionSrcRange = getSourceLocation( exp );
      thrownValue = getThrownValueForNull( expressionSrcRange, graph );
    }
    else {
      // Any other value is used as it is, cast to ITyped.
      thrownValue = (ITyped)value;
    }

    ControlFlowElement throwStatement =
      getBuilder().createThrowStatement( getSourceLocation(), thrownValue );

    graph.append( throwStatement );
    return graph;
  }

  private ITyped getThrownValueForNull( SourceLocation srcLocation, IRWCfg graph ) {
    IModelProject project = getProject();

    // Without a project model the Throwable type cannot be looked up, so null is returned and no
    // definition is appended to the graph.
    if( project == null ) {
      return null;
    }
    IModelGeneralType generalType = project.findGeneralType( IJavaCommonTypeNames.JAVA_LANG_THROWABLE );
    TemporaryVariable tmpVar = getBuilder().createTemporaryVariable( generalType );
    // The definition is placed at the thrown expression's range rather than the whole statement's;
    // the throw element itself uses the statement's location.
    Definition definition = getBuilder().createDefinition( tmpVar, NullReference.INSTANCE, true, srcLocation );
    graph.append( definition );

    return tmpVar;
  }

  @Override
  protected final IXASTNode getNode() {
    return _throwStatement;
  }
}
