/*
 * Adapts a while statement to the generic loop analysis by supplying its condition and body. It
 * marks the loop as testing its condition before the body. A while loop has no init or update
 * parts, so both of those graphs are returned empty.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationProblemException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;

class WhileStatementAnalyser extends LoopStatementAnalyser {
  private IXWhileStatement _whileStatement = null;

  WhileStatementAnalyser(IXWhileStatement whileStatement, ILValue lhs, CfgBuildingContext context) {
    super(lhs, context);
    _whileStatement = whileStatement;
  }

  @Override
  protected IXExpression getControlExpression() {
    return _whileStatement.getExpression();
  }

  /**
   * True because the condition is checked before each iteration, including the first one, so the
   * body may run zero times.
   */
  @Override
  protected boolean isPreConditionLoop() {
    return true;
  }

  @Override
  protected IXStatement getLoopBodyStatement() {
    return _whileStatement.getBody();
  }

  /**
   * A new empty graph is created on each call, so the loop analysis gets an init part that
   * contributes no steps.
   */
  @Override
  protected IRWCfg createInitPartGraph() throws GraphCreationProblemException {
    return new RWCfg(getBuilder());
  }

  @Override
  protected IRWCfg createUpdatePartGraph() throws GraphCreationProblemException {
    return new RWCfg(getBuilder());
  }

  @Override
  protected final IXASTNode getNode() {
    return _whileStatement;
  }

}
