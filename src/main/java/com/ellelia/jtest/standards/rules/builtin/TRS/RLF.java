/*
 * Checks each class, enum or annotation declaration for unlock calls on a lock interface, as
 * judged by the inherited isLockInterface and isUnlockMethod helpers. Each unlock without an
 * enclosing node of kind -126 produces an error. Declarations for which isJdk14OrPrev returns true
 * are skipped. All errors for one type are collected into a list and stored under "ERRORS", so a
 * single head node can report several violations.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RLF extends AbstractLockRule {

  public RLF(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new LockChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class LockChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      if(isJdk14OrPrev(javanode)) {
        /// jdk src, appears not many, avoid processing
        return ICheckerType.FALSE;
      }

      IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration)javanode;      

      // One error is added per offending unlock; for example, two unguarded unlocks give two
      // errors and a TRUE result.
      List<JtestError> errors = new ArrayList<JtestError>();
      List<IXMethodInvocation> unlocks = getUnlocks(xatd);

      for(Iterator<IXMethodInvocation> iter = unlocks.iterator(); iter.hasNext();) {
        IXMethodInvocation xmi = iter.next();

        /// unlock is inside try block, which is also a finally block
        if(xmi.getEnclosingNode(new int[] { -126 }) == null) {
          IXSimpleName name = xmi.getName();
          IXExpression xe = xmi.getExpression();
          // Message slot 1 is filled with the receiver expression's text, such as "lock" for
          // lock.unlock().
          errors.add(new JtestError(getPosition(name), getErrorMessage(1, xe.toString())));
        }
        
      }

      if(errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    private List<IXMethodInvocation> getUnlocks(IXAbstractTypeDeclaration xatd) {

      List<IXMethodInvocation> unlocks = new ArrayList<IXMethodInvocation>();
      // Every method invocation found under the type declaration is tested, and only those passing
      // both helper checks are kept.
      List<IXMethodInvocation> xmis = xatd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
      for(IXMethodInvocation xmi : xmis) {
        if(isLockInterface(xmi) && isUnlockMethod(xmi)) {
          unlocks.add(xmi);
        }
      }

      return unlocks;
    }
  }

  /**
   * All three kinds of type declaration are head nodes. DefaultJavaErrorDisplay is used because
   * the checker stores a list of errors.
   */
  private static final int[] HEAD_NODES = new int[] { IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.TYPE_DECLARATION };
}
