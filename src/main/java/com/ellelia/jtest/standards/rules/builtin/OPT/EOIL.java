/*
 * Reports method calls inside a for, do or while loop when the called method's declaring type and
 * name match a configured pattern and the call uses no variable declared inside that loop. build
 * attaches ExpenseChecker and ExpenseError to the head node. It also loads the patterns from the
 * EXPENSE_OPERS store value, split on semicolons into type#method regular-expression pairs.
 * cleanup drops the patterns, so checking depends on build having run first. Calls in a for
 * statement's initializers are judged against the next loop out.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

public final class EOIL extends AbstractParameterizedRule implements IJtestLogger {

  private final class ExpenseChecker implements IJavaNodeChecker, IJtestLogger {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation)javanode;
      // This is the nearest for, do or while ancestor; a call outside every loop is never
      // reported.
      IXASTNode enclLoop = methInv.getEnclosingNode(LOOP_TYPES);
      if (enclLoop == null)
        return ICheckerType.FALSE;
      String name = methInv.getName().getIdentifier();
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if (isNullBinding(mbind))
        return ICheckerType.FALSE;
      String typeName = mbind.getDeclaringClass().getQualifiedName();
      // for statement: calls inside the initializers run only once
      if (enclLoop.getNodeType() == IXASTNode.FOR_STATEMENT) {
        IXForStatement forStmt = (IXForStatement)enclLoop;
        List<IXExpression> inits = forStmt.initializers();
        if (inits.size() != 0) {
          IXExpression lastExpr = inits.get(inits.size() - 1);
          int ep = lastExpr.getEndPosition();
          // A start offset at or before the end of the last initializer puts the call in the init
          // part, so for (int n = load(); ...) checks load against the loop around this one, if
          // there is one.
          if (methInv.getStartPosition() <= ep) {
            enclLoop = enclLoop.getEnclosingNode(LOOP_TYPES);
            if (enclLoop == null)
              return ICheckerType.FALSE;
          }
        }
      }

      // A call whose arguments or receiver use a loop-local variable is left alone, since its
      // result can change from one pass to the next.
      if (containsMatch(name, typeName) && !containsVarInLoop(methInv, enclLoop)) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;

    }

    /**
     * Every entry must contain '#', or substring(0, -1) throws. The text before the first '#' is
     * matched against the declaring type and the rest against the method name, so
     * java\\.util\\.Arrays#^sort$ matches Arrays.sort.
     */
    private boolean containsMatch(String methName, String typeName) {
      Iterator iterator = _expenseList.iterator();
      while (iterator.hasNext()) {
        String exp = (String)iterator.next();
        int dividerPos = exp.indexOf('#');
        String regExpType = exp.substring(0, dividerPos);
        String regExpMeth = exp.substring(dividerPos + 1);
        if (isValidRegExp(regExpType, typeName, false) && isValidRegExp(regExpMeth, methName, false))
          return true;
      }
      return false;
    }

    /**
     * Resolves every simple name in the call, the method name included; a variable counts as
     * loop-local when its declaration starts at or after the loop's start offset. Names with no
     * declaration node, or declared earlier, are skipped.
     */
    private boolean containsVarInLoop(IXMethodInvocation methInv, IXASTNode enclLoop) {
      // simple names
      List simpNames = methInv.findSubNodes(new int[]{IXASTNode.SIMPLE_NAME});
      int loopSp = enclLoop.getStartPosition();
      Iterator iter = simpNames.iterator();
      while (iter.hasNext()) {
        IXSimpleName sn = (IXSimpleName)iter.next();
        IXBinding b = sn.resolveBinding();
        // variable binding
        if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
          IXVariableBinding vbind = (IXVariableBinding)b;
          try {
            IXVariableDeclaration varDecl = vbind.getVariableDeclaration();
            if (varDecl == null || varDecl.getStartPosition() < loopSp)
              continue;
            return true;
          } catch (Exception e) {
            // A failure while looking up one declaration is logged, and that name is skipped.
            debug(e);
          }
        }
      }
      return false;
    }
  }

  // method invocations
  private static final int[] METH_INVS = {IXASTNode.METHOD_INVOCATION};
  /**
   * Set by build and reset to null by cleanup; ExpenseChecker reads it on every check.
   */
  private List<String> _expenseList = null;
  // for, do and while statements
  private static final int[] LOOP_TYPES = {IXASTNode.FOR_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.WHILE_STATEMENT};
  public static final String EXPENSE_OPERS = "EXPENSE_OPERS";
  public static final String SEPARATOR = ";";
  public static final String DEFAULT =
      "java\\.util\\.Arrays#^sort$";

  public EOIL( JtestRuleTemplate ruleTemplate ) {
    super(ruleTemplate);
  }

  @Override
  public void cleanup() {
    _expenseList = null;
  }

  @Override
  protected void build( Node head_node ) {
    head_node.setNodeChecker(new ExpenseChecker());
    head_node.setErrorDisplay(new ExpenseError());
    _expenseList = new ListModel(SEPARATOR).load(getStringStoreValue(EXPENSE_OPERS)).getList();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }

  private final class ExpenseError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      IXMethodInvocation methInv = (IXMethodInvocation)javanodes.get(0);
      JtestError err = new JtestError(getPosition(methInv), getErrorMessage(1, methInv.getName().getIdentifier()));
      return toJtestErrorArray(err);
    }
  }

}
