/*
 * Flags wait, notify and notifyAll calls that resolve to java.lang.Object's methods but are made
 * on an expression whose type hierarchy contains java.util.concurrent.locks.Condition, and
 * suggests await, signal or signalAll instead. WaitChecker builds the JtestError inside check,
 * attaches quick-fix attributes and stores it on the node under "ERROR". WaitError only reads that
 * attribute back, so it depends on check having returned TRUE for the same node first.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class WOC extends JavaRule {

  public WOC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new WaitChecker());
    head_node.setErrorDisplay(new WaitError());
  }

  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }

  private static final int[] METH_INVS = {IXASTNode.METHOD_INVOCATION};

  private final class WaitChecker implements IJavaNodeChecker {
    private static final String WAIT = "wait";
    private static final String NOTIFY = "notify";
    private static final String NOTIFY_ALL = "notifyAll";
    private static final String CONDITION = "java.util.concurrent.locks.Condition";

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      IXMethodBinding methBind = methInv.resolveMethodBinding();
      IXMethodAccess methAcc = methInv.getMethodAccess();
      // Without a method access or a resolved binding there is no receiver to inspect, so the call
      // is skipped.
      if (methAcc == null || isNullBinding(methBind)) {
        return ICheckerType.FALSE;
      }
      IXExpression expr = methAcc.getExpression();
      // A call with no receiver expression returns FALSE here, whatever the enclosing class
      // implements.
      if (expr == null) {
        return ICheckerType.FALSE;
      }
      IXTypeBinding typeBind = expr.resolveTypeBinding();
      List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if (!typeBind.isHierarchyContain(hier, CONDITION)) {
        return ICheckerType.FALSE;
      }      
      IXTypeBinding declType = methBind.getDeclaringClass();
      // Requiring java.lang.Object as the declaring class limits the report to the monitor methods
      // inherited from Object, not methods declared by the Condition type.
      if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(declType.getQualifiedName())) {
        return ICheckerType.FALSE;
      }
      String name = methInv.getName().getIdentifier();
      // For example, cond.notifyAll() maps to "signalAll" and the message receives ("signalAll",
      // "notifyAll"); any other Object method, such as toString, yields null and FALSE.
      String corrName = getCorrespondingMethod(name);
      if (corrName == null) {
        return ICheckerType.FALSE;
      }
      //an Object wait/notify method called on a Condition: suggest the Condition counterpart
      JtestError err = new JtestError(getPosition(methInv.getName()), getErrorMessage(1, corrName, name));
      // Only calls without arguments are marked quick-fixable: cond.wait() gets "true", while
      // cond.wait(100) gets "false". REPLACE carries the counterpart name.
      err.addExtraMarkerAttribute("IS_QUICKFIXABLE", isQuickfixable(methInv));
      err.addExtraMarkerAttribute("REPLACE", corrName);
      node.setAttribute("ERROR", err);
      return ICheckerType.TRUE;
    }

    private String getCorrespondingMethod(String name) {
      if (NOTIFY.equals(name)) { return "signal"; }
      if (NOTIFY_ALL.equals(name)) { return "signalAll"; }
      if (WAIT.equals(name)) { return "await"; }
      return null;
    }

    private String isQuickfixable(IXMethodInvocation methInv) {
      if (methInv.arguments().size() == 0) {
        return "true";
      }
      return "false";
    }
  }

  private static final class WaitError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      JtestError error = (JtestError) node.getAttribute("ERROR");
      return toJtestErrorArray(error);
    }
  }
}
