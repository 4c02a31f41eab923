/*
 * Flags constructors that call abstract methods declared by the constructor's own class. The rule
 * runs on every method declaration. For constructors, ConstructorChecker walks the body with a
 * local visitor and collects the matching invocations into a list, which it stores on the node
 * under the ERROR key. AbstractMethodErrorDisplay later reads that list and makes one error per
 * invocation, naming the called method. The checker always returns TRUE, so whether anything is
 * reported depends only on the stored list.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.visitors.MethodInvocationVisitor;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Constructors should not call abstract methods of their own class.
 * </p>
 * 
 *
 */
public final class NCAC extends JavaRule {

  private final class ConstructorChecker implements IJavaNodeChecker {

    public ConstructorChecker() {
    }

    public CheckType.CType check(Node node, IXASTNode javanode) {
      if (javanode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        final IXMethodDeclaration xmdecl = ((IXMethodDeclaration) javanode);
        if (xmdecl.isConstructor()) {
          final IXMethodDeclaration ctor = xmdecl;
          final List errors = new ArrayList();
          class MyVisitor extends MethodInvocationVisitor {

            public boolean visit(IXMethodInvocation method) {
              IXMethodBinding mb = method.resolveMethodBinding();
              // Both bindings must resolve; if either is a null binding, the invocation is
              // skipped.
              IXMethodBinding con_mb = ctor.resolveBinding();
              if (!isNullBinding(mb) && !isNullBinding(con_mb)) {
                // Matches only on the declaring class, so an abstract method declared in a
                // superclass has a different declaring class and is not collected.
                if (mb.getDeclaringClass().equals(con_mb.getDeclaringClass())
                    && XModifierUtil.isAbstract(mb.getModifiers())) {
                  // walk up to the enclosing method declaration, initializer or compilation unit
                  IXASTNode parent = method.getParent();
                  // Stops at the nearest enclosing method, type or anonymous class declaration, or
                  // leaves parent null if none is found.
                  while (parent != null) {
                    final int parentType = parent.getNodeType();
                    if (parentType == IXASTNode.METHOD_DECLARATION
                        || parentType == IXASTNode.TYPE_DECLARATION
                        || parentType == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
                      break;
                    } else {
                      parent = parent.getParent();
                    }
                  }
                  // A call inside an anonymous class or a local class method in the constructor
                  // stops at that inner declaration, fails this equality and is not reported.
                  if (ctor.equals(parent)) {
                    errors.add(method);
                  }
                  return true;
                }
              }

              return true;
            }
          }
          MyVisitor v = new MyVisitor();
          ctor.accept(v);
          // Set even when the list is empty, so the display reports nothing; non-constructor
          // declarations never get this attribute.
          node.setAttribute(ERROR, errors);
        }
      }
      return ICheckerType.TRUE;
    }
  }

  // method declarations
  private static final int[] METH_DECLS = new int[] { IXASTNode.METHOD_DECLARATION };

  /**
   * Attribute key that links the checker, which writes the list, to the display, which reads it.
   */
  private static final String ERROR = "ERROR";

  public NCAC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    // The checker and the display share state only through the ERROR attribute on this node.
    head_node.setNodeChecker(new ConstructorChecker());
    head_node.setErrorDisplay(new AbstractMethodErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

  private final class AbstractMethodErrorDisplay implements IJavaErrorDisplay {

    public AbstractMethodErrorDisplay() {
    }

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List errorList = new ArrayList();
      // Null when the checker never set the attribute, as for ordinary methods; the result is then
      // an empty error list.
      List abstractMethodList = (List) node.getAttribute(ERROR);
      if (abstractMethodList != null) {
        JtestError error = null;
        for (Iterator iter = abstractMethodList.iterator(); iter.hasNext();) {
          Object[] methodName = new Object[1];
          IXMethodInvocation methInv = (IXMethodInvocation) iter.next();
          // The message argument is the invoked method's simple name, so a call to this.init()
          // yields "init".
          methodName[0] = methInv.getName().getIdentifier();
          error = new JtestError(getPosition(methInv), getErrorMessage(1, methodName));

          errorList.add(error);
        }
      }
      return toJtestErrorArray(errorList);
    }
  }
}
