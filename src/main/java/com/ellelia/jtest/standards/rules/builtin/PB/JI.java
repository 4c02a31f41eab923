/*
 * Reports nested for loops whose updaters mention a variable that an enclosing for loop also names
 * in its own updaters. For each for statement, collectSimpleNames gathers the identifiers of
 * variables and parameters in its updaters. Every for statement that findSubNodes returns beneath
 * it is then searched by processForUpdater and processErrors for those same identifiers. Matches
 * become JtestErrors stored under the ERRORS attribute and shown by DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class JI extends JavaRule {

  private static final int[] _NODE_TYPES = {IXASTNode.FOR_STATEMENT};

  private class NodeChecker implements com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {

      // Errors from all nested loops under this one for statement are gathered into this single
      // list.
      List<JtestError> errors = new ArrayList<JtestError>();
      List<String> sNames = new ArrayList<String>();
      IXForStatement forStatement = (IXForStatement)javaNode;
      // Names are compared as identifier strings, not bindings, so two distinct variables that
      // share an identifier also match.
      collectSimpleNames(sNames, forStatement);
     
      List<IXForStatement> forStatementSubNodes = forStatement.findSubNodes(new int[]{IXASTNode.FOR_STATEMENT});
      for (IXForStatement subNodeFor : forStatementSubNodes) {
        processForUpdater(errors, sNames, subNodeFor.updaters());
      }
      if (!errors.isEmpty()) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }

    /**
     * @param errors 错误集合列表
     * @param sNamesList 简单名称集合列表
     * @param updaters 遍历
     */
    @SuppressWarnings("unchecked")
    private void processForUpdater(List<JtestError> errors, List<String> sNamesList, List<IXExpression> updaters) {
      for (IXExpression updater : updaters) {
        // skip method invocations
        if (updater.getNodeType() == IXASTNode.METHOD_INVOCATION) {
          // Only updaters that are themselves method invocations are skipped. An assignment whose
          // right side is a call is still searched, which matches collectSimpleNames.
          continue;
        }
        processErrors(errors, sNamesList, updater);
      }
    }

    private void processErrors(List<JtestError> errors,final List<String> sNamesList, IXExpression updater) {
      // Every simple name inside the updater is searched, including the right side of an
      // assignment, so an inner updater j = i + 1 matches an outer loop that updates i.
      List<IXSimpleName> sNames = updater.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
      for (IXSimpleName sName : sNames) {
        if ((sName.isVariable() || sName.isParameter())) {
          if (sNamesList.contains(sName.getIdentifier())) {
            errors.add(new JtestError(getPosition(sName), getErrorMessage(1, sName.getIdentifier())));
            // The break limits each updater to at most one error, so an inner updater i += i
            // yields one error, not two.
            break;
          }
        }
      }
    }

    private void collectSimpleNames(List<String> sNamesList, IXForStatement forStatement) {
      List<IXExpression> updaters = forStatement.updaters();
      for (IXExpression updater : updaters) {
        if (updater.getNodeType() == IXASTNode.METHOD_INVOCATION) {
          continue;
        }
        processSimpleName(sNamesList, updater);
      }
    }

    private void processSimpleName(List<String> sNamesList, IXExpression updater) {
      List<IXSimpleName> sNames = updater.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
      for (IXSimpleName sName : sNames) {
        if (sName.isVariable() || sName.isParameter()) {
          // Duplicate identifiers may be added; they are harmless because the list is only queried
          // with contains.
          sNamesList.add(sName.getIdentifier());
        }
      }
    }
  }

  public JI(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
}
