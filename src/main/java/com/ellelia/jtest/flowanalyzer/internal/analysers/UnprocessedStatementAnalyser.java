package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;

/**
 * Creates an UnprocessedCodeElement from statements which have no specific handlers
 */
class UnprocessedStatementAnalyser extends StatementAnalyser {
  private IXASTNode _statement = null;

  UnprocessedStatementAnalyser(IXStatement statement, CfgBuildingContext context) {
    super(context);
    _statement = statement;
  }

  /**
   * Fallback for statements with no dedicated analyser. Apart from an empty statement, every statement
   * becomes one unprocessed-code element, and a warning is logged.
   */
  @Override
  public IRWCfg analyse() throws GraphCreationException {
    // The statement's text is used both in the warning and as the element's description.
    String sDescription = _statement.toString();
    // an empty statement gets a no-op graph instead of an unprocessed element
    if (_statement.getNodeType() == IXASTNode.EMPTY_STATEMENT) {
      return getBuilder().createNoOpCfg(getSourceLocation());
    }
    Logger.INSTANCE.warn("UnprocessedCodeElement created: " + sDescription);
    ControlFlowElement unprocessedElement = getBuilder().createUnprocessedCodeElement(
        1, getSourceLocation(), sDescription);
    return getBuilder().createOneElementGraph(unprocessedElement);
  }

  @Override
  protected final IXASTNode getNode() {
    return _statement;
  }

}
