package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Jtest Rule: TRS.CSFS <br>
 * Reports calls to a synchronized instance method of the same class through an explicit receiver other than 'this'
 * from a synchronized instance method or an initializer.
 * 
 */
public class CSFS extends JavaRule {
  /**
   * Nodes of this type are cast to IXMethodInvocation in check, so the two must stay in step.
   */
  private static final int[] HEAD_TYPES = {IXASTNode.METHOD_INVOCATION};

  /**
   * Flags obj.m() when m is a synchronized instance method declared in the caller's class and the
   * caller already holds its own monitor. In that case the call takes obj's monitor as well.
   */
  private static final class SyncChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      IXMethodAccess methAcc = methInv.getMethodAccess();
      // An invocation without a method access is never reported.
      if(methAcc == null) {
        return ICheckerType.FALSE;
      }

      IXExpression expr = methAcc.getExpression();
      // With no receiver or with 'this', the call re-enters the monitor already held, which Java
      // allows.
      if(expr != null && expr.getNodeType() != IXASTNode.THIS_EXPRESSION) {
        /* Only calls through an explicit receiver other than 'this'. */

        IXTypeBinding type;

        IXMethodDeclaration methDecl = methInv.getEnclosingMethod();
        if(methDecl != null) {
         /* We're in an actual method. It must be synchronized and non-static. */

          IXMethodBinding bind = methDecl.resolveBinding();
          int modifiers = methDecl.getModifiers();

          // Static or unsynchronized callers hold no instance monitor, so they are not reported.
          if(!XModifierUtil.isSynchronized(modifiers) 
          || XModifierUtil.isStatic(modifiers)) {
            return ICheckerType.FALSE;
          }

          type = bind.getDeclaringClass();
        }
        else {
          /* Not in a method (e.g. an initializer block): use the containing
           * type, which must be a type declaration. */

          IXASTNode contType = methInv.getContainingType();
          // Any other kind of containing node is not reported.
          if(contType.getNodeType() != IXASTNode.TYPE_DECLARATION) {
            return ICheckerType.FALSE;
          }
          type = ((IXTypeDeclaration) contType).resolveBinding();
        }
        
        IXMethodBinding methBind2 = methInv.resolveMethodBinding();

        // A call whose binding cannot be resolved is not reported.
        if(!isNullBinding(methBind2)) {
          int modifiers2 = methBind2.getModifiers();
          /* Call must also be synchronized and non-static. */
          if(XModifierUtil.isSynchronized(modifiers2)
          && !XModifierUtil.isStatic(modifiers2)) {
            // A method inherited from a superclass has a different declaring class, so it does not
            // match.
            IXTypeBinding type2 = methBind2.getDeclaringClass();
            /* Declaring classes must also match. */
            if(type2.equals(type)) {
              return ICheckerType.TRUE;
            }
          }
        }
      }
      return ICheckerType.FALSE; 
    }
  }

  private final class SyncError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // Each reported invocation produces one error, positioned at the first node handed in.
      JtestError error = new JtestError(
        getPosition(javanodes.get(0)),
        getErrorMessage(1)
      );

      return toJtestErrorArray(error);
    }
  }
  
  public CSFS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new SyncChecker());
    head_node.setErrorDisplay(new SyncError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_TYPES;
  }
}
