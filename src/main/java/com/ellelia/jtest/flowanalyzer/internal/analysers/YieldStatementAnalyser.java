package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.element.JumpInFlow;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Evaluates the yielded expression into the target, then leaves the enclosing construct through a
 * jump.
 */
public class YieldStatementAnalyser extends StatementAnalyser {

  private final IXYieldStatement _yieldStatement;
  private ILValue _lhs;

  public YieldStatementAnalyser(IXYieldStatement yieldStatement, ILValue lhs, CfgBuildingContext context) {
    super(context);
    _yieldStatement = yieldStatement;
    _lhs = lhs;
  }

  @Override
  public IRWCfg analyse() throws GraphCreationException, LanguageModelException {
    boolean bIsDeclaration = isDeclaration(_yieldStatement);
    IRWCfg subGraph =
        PseudoExpressionAnalyser.analyseExpression(_yieldStatement.getExpression(), _lhs, getContext(), bIsDeclaration);
    JumpInFlow jumpStatement = getBuilder().createJumpInFlow(getSourceLocation());
    // The jump is registered with the descriptor found for a null label. If none is found, the
    // jump is still appended but is attached to no break target.
    FlowBreakPointDescriptor breakPointDescriptor = getBreakPointDescriptorStack().search(null);
    if (breakPointDescriptor != null) {
      breakPointDescriptor.addBreakElement(jumpStatement);
    }
    // The jump comes after the expression, so the value is assigned before control leaves.
    subGraph.append(jumpStatement);
    return subGraph;
  }

  /**
   * A temporary target always counts as a declaration. Otherwise a node without a parent gives
   * false, a switch statement gives false, and a switch expression gives true only when its own parent is a
   * variable declaration fragment.
   */
  private boolean isDeclaration(IXASTNode node) {
    //TemporaryVariable is created internally.
    if (_lhs instanceof TemporaryVariable) {
      return true;
    }
    IXASTNode parentNode = node.getParent();
    if (parentNode == null) {
      return false;
    }
    int statementType = parentNode.getNodeType();
    // walks up the parents until a switch statement or switch expression is met
    switch (statementType) {
      case IXASTNode.SWITCH_STATEMENT:
        return false;
      case IXASTNode.SWITCH_EXPRESSION:
        IXASTNode grandParentNode = parentNode.getParent();
        return grandParentNode instanceof IXVariableDeclarationFragment;
      default:
        return isDeclaration(parentNode);
    }
  }

  @Override
  protected IXASTNode getNode() {
    return _yieldStatement;
  }
}
