/*
 * Reports calls to wait declared by java.lang.Object, or to await on a type whose hierarchy
 * includes java.util.concurrent.locks.Condition, when no while, for or do statement encloses the
 * call. getHeadNodeTypes limits the head node to method invocations. WaitChecker filters each one
 * by identifier before it resolves any binding. WaitError builds the message from the matched
 * identifier and marks the whole invocation.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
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

/**
 * The rule flags calls to Object.wait() or Condition.await() that are not
 * nested in a while loop or one of the other guarding statements checked.
 */
public class UWIL extends JavaRule {

  public UWIL(JtestRuleTemplate ruleTemplate) {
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

  private static final class WaitChecker implements IJavaNodeChecker {
    private static final String WAIT = "wait";
    private static final String AWAIT = "await";
    private static final String CONDITION = "java.util.concurrent.locks.Condition";

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation inv = (IXMethodInvocation) javanode;
      IXSimpleName simpName = inv.getName();
      boolean nested = false;
      String name = simpName.getIdentifier();
      // The identifier test runs before binding resolution, so an invocation named neither await
      // nor wait returns FALSE without resolving anything.
      if (AWAIT.equals(name)) {
        IXMethodBinding methBind = inv.resolveMethodBinding();
        if (isNullBinding(methBind)) {
          return ICheckerType.FALSE;
        }
        IXTypeBinding declClass = methBind.getDeclaringClass();
        // await is matched by the declaring type's hierarchy rather than by its exact name, so a
        // call resolved to a class implementing Condition also qualifies.
        List<IXTypeBinding> hier = declClass.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        if (!declClass.isHierarchyContain(hier, CONDITION)) {
          return ICheckerType.FALSE;
        }
      }
      else if (WAIT.equals(name)) {
        IXMethodBinding methBind = inv.resolveMethodBinding();
        if (isNullBinding(methBind)) {
          return ICheckerType.FALSE;
        }
        // wait must be declared exactly by java.lang.Object; a method named wait declared on any
        // other type, an overload included, is ignored.
        if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(methBind.getDeclaringClass().getQualifiedName())) {
          return ICheckerType.FALSE;
        }
      } else {
        return ICheckerType.FALSE;
      }
      // Any enclosing while, for or do statement suppresses the report. An unresolved binding also
      // ends without one.
      nested = (javanode.getEnclosingNode(IXASTNode.WHILE_STATEMENT) != null || javanode
                      .getEnclosingNode(IXASTNode.FOR_STATEMENT) != null || javanode.getEnclosingNode(IXASTNode.DO_STATEMENT) != null);
      if (!nested) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  private final class WaitError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
      String name = methInv.getName().getIdentifier();
      // The identifier is passed to the message so that it names wait or await as written, and the
      // position covers the whole invocation rather than only its name.
      JtestError error = new JtestError(getPosition(methInv), getErrorMessage(1, name));
      return toJtestErrorArray(error);
    }
  }
}
