package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Performs building of control flow graph for <code>java switch statements</code>.
 *
 */
class SwitchStatementAnalyser extends StatementAnalyser
{
  ///////////////////////////////
  // Members

  private IXSwitchStatement _switchStatement = null;

  private ILValue _lhs;

  private SwitchGraphBuilder _switchGraphBuilder;

  ///////////////////////////////////////////
  // Initialization

  /**
   * Creates switch statement analyser over specified expression.
   *
   * @param switchStatement statement
   * @param lhs             node with break flow to continue.
   * @param context         context to use in analysis
   */
  SwitchStatementAnalyser( IXSwitchStatement switchStatement, ILValue lhs, CfgBuildingContext context )
  {
    super( context );
    _switchStatement = switchStatement;
    _lhs = lhs;
    // The builder gets this analyser as its AstNodeAnalyser for builder, context, locations and
    // the break descriptor stack.
    _switchGraphBuilder = new SwitchGraphBuilder( this );
  }

  ///////////////////////////////////////////
  // Methods

  @Override
  public IRWCfg analyse() throws GraphCreationException, LanguageModelException
  {
    // The switch statement's cases go straight to the shared builder. _lhs is forwarded to every
    // case statement's analysis.
    return _switchGraphBuilder.analyse( _lhs, _switchStatement.getExpression(), _switchStatement.cases() );
  }

  @Override
  protected final IXASTNode getNode()
  {
    return _switchStatement;
  }
}
