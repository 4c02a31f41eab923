/*
 * Builds the graph for an if or if-else statement. The condition is evaluated into its own
 * subgraph and unboxed there, both branches are built, and the result is that subgraph followed by
 * the branch structure made by UCfgBuilder.createIfStatement. The condition subgraph must come
 * first so every value it defines exists before the branch tests controlValue.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.LanguageModelException;

final class IfStatementAnalyser extends ConditionalStatementAnalyser {

  private IXIfStatement _ifStatement = null;

  IfStatementAnalyser( IXIfStatement ifStatement, ILValue lhs, CfgBuildingContext context ) {
    super( lhs, context );
    _ifStatement = ifStatement;
  }

  @Override
  protected IXExpression getControlExpression() {
    return _ifStatement.getExpression();
  }

  @Override
  public IRWCfg analyse() throws GraphCreationException, LanguageModelException {
    IRWCfg controlValueSubGraph = new RWCfg( getBuilder() );
    // A fresh graph holds the condition's steps so they can be placed ahead of the branching as
    // one block.
    ISimpleExpression controlValue = analyseControlValue( controlValueSubGraph );

    // the condition may be a boxed Boolean, so unbox it explicitly here
    controlValue = BoxedTypesUtil.unboxIfNecessaryWithLValueCreation( controlValue,
        controlValueSubGraph,
        getSourceLocation(),
        getBuilder(),
        false );

    // Both branches are built before they are combined, each through createIfBranchGraph.
    IRWCfg thenBranch = createIfBranchGraph( _ifStatement.getThenStatement() );
    IRWCfg elseBranch = createIfBranchGraph( _ifStatement.getElseStatementBody() );
    // create the complete if...else subgraph
    IRWCfg ifStatementSubGraph = new RWCfg( getBuilder() );
    // Appended before the branch structure, since the test reads controlValue computed here.
    ifStatementSubGraph.append( controlValueSubGraph );
    ifStatementSubGraph.append( UCfgBuilder.createIfStatement( controlValue,
        thenBranch,
        elseBranch,
        getBuilder(),
        getSourceLocation() ) );
    return ifStatementSubGraph;
  }

  @Override
  protected IXASTNode getNode() {
    return _ifStatement;
  }

  @Override
  protected SourceLocation getSourceLocation() {
    // The span runs from the start of the if statement to one character past the start of the
    // then-statement, covering the keyword and condition but not the branch bodies; e.g. if at 100
    // and then-statement at 112 gives getSourceLocation(13, 100).
    int startPosition = getNodeForSourceLocation( _ifStatement ).getStartPosition();
    int length = getNodeForSourceLocation( _ifStatement.getThenStatement() ).getStartPosition() - startPosition + 1;
    return getSourceLocation( length, startPosition );
  }

}
