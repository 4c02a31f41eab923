package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;

/** 
 * Handles 'do' statement.
 */
class DoStatementAnalyser extends LoopStatementAnalyser {

  /** Do-while loop statement instance. */
  private IXDoStatement _doStatement = null;
  
  /**
   * The main constructor
   * 
   * @param doStatement the input do-while loop statement.
   * @param lhs the variable which will store expression result
   * @param context the context object.
   */
  DoStatementAnalyser( IXDoStatement doStatement, ILValue lhs, CfgBuildingContext context ) {
    super( lhs, context );
    _doStatement = doStatement;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isPreConditionLoop() {
    // The body runs once before the condition is first tested, so the loop is built as a
    // post-condition loop.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IXStatement getLoopBodyStatement() {
    return _doStatement.getBody();
  }
      
  /**
   * {@inheritDoc}
   */
  @Override
  protected IXExpression getControlExpression() {
    return _doStatement.getExpression();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected IRWCfg createInitPartGraph() throws GraphCreationException {
    // A 'do' loop has no init part. An empty graph keeps the structure that the common loop
    // building expects.
    return new RWCfg( getBuilder() );
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected IRWCfg createUpdatePartGraph() {
    // A 'do' loop has no update part either, so an empty graph takes its place.
    return new RWCfg( getBuilder() );
  }
  
  /**
   * Returns current 'do' loop statement instance.
   * 
   * @return 'do' loop statement instance.
   */
  @Override
  protected final IXASTNode getNode() {
    return _doStatement;
  }
}
