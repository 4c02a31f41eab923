/*
 * Walks each constructor's method invocations and records an error on every call that has an
 * anonymous class creation among its arguments, naming the call and the constructor. Errors are
 * stored on the head node under ERRORS, and the checker answers TRUE only when at least one was
 * found.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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

/**
 * Description: Disallow passing the "this" reference to publish elements in the constructor<br>
 * Jtest Rule: TRS.CTRE <br>
 * Description: Reports method calls in a constructor that receive an anonymous class instance, which implicitly carries the "this" reference.
 * 
 */
public class CTRE extends JavaRule {
  private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };

  private final class ThisEscapeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;
      // Ordinary methods are ignored; only constructors are examined.
      if(!xmd.isConstructor()) {
        return ICheckerType.FALSE;
      }
      List<JtestError> errors = new ArrayList<>();
      List<IXMethodInvocation> xmis = xmd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      for(IXMethodInvocation xmi : xmis) {
        if(publishesThisReference(xmi)) {
          IXSimpleName xsn = xmi.getName();
          // Message 1 receives the called method's name, then the constructor's name; the position
          // is that of the call's name.
          errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier(), xmd.getName().getIdentifier())));
        }
      }
      if(errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE; 
    }
    /**
     * Only direct arguments are inspected: listeners.add(new Listener() { ... }) is reported,
     * register(new NamedListener()) is not because it has no anonymous body, and passing this
     * itself is skipped because it is not an instance creation.
     */
    private boolean publishesThisReference(IXMethodInvocation xmi) {
      List<IXExpression> xes = xmi.arguments();
      for(IXExpression xe : xes) {
        if(xe.getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION) {
          continue;
        }
        IXClassInstanceCreation xcic = (IXClassInstanceCreation) xe;
        if(xcic.getAnonymousClassDeclaration() != null) {
          return true;
        }
      }
      return false;
    }
  }
  
  public CTRE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new ThisEscapeChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
