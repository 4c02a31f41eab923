/*
 * Turns a switch expression into graph nodes by handing the selector expression, the cases and the
 * assignment target to a SwitchGraphBuilder. One builder is created per analyser and bound to this
 * analyser. The body graph it returns is appended to the parent graph.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Analyses the switch expression.
 * This type of switch expression yields value, so it can be the right side of the assignment or an argument
 * of the method call
 */
public class SwitchExpressionAnalyser extends PseudoExpressionAnalyser {

  private IXSwitchExpression _switchExpression;
  private SwitchGraphBuilder _switchGraphBuilder;

  public SwitchExpressionAnalyser( IXSwitchExpression casesNode, ILValue lhs, CfgBuildingContext context, boolean bIsDeclaration ) {
    super(lhs, context, bIsDeclaration);
    _switchExpression = casesNode;
    _switchGraphBuilder = new SwitchGraphBuilder(this);
  }

  @Override
  protected IExpression analyseExpression( IRWCfg parentGraph ) throws GraphCreationException, LanguageModelException {
    // The builder receives _lhs together with the selector and cases. After the body is appended,
    // null is returned instead of a separate result expression.
    IRWCfg switchBodyGraph = _switchGraphBuilder.analyse(_lhs, _switchExpression.getExpression(), _switchExpression.cases());
    parentGraph.append(switchBodyGraph);
    return null;
  }

  @Override
  protected IXASTNode getNode() {
    return _switchExpression;
  }
}
