package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports Thread.start calls whose receiver, as far as this file shows, has neither a Runnable
 * passed to its constructor nor a run method declared outside Thread.
 */
public class UT extends JavaRule implements IJtestLogger {

  public UT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new RunChecker());
    head_node.setErrorDisplay(new RunError());
  }

  /**
   * check casts every node to IXMethodInvocation, so the type listed here must only yield
   * invocation nodes.
   */
  protected int[] getHeadNodeTypes() {
    return new int[]{IXASTNode.METHOD_INVOCATION};
  }

  /**
   * flags calls to <code>start</code> on a Thread that has neither a Runnable
   * nor an overridden <code>run</code> method
   */
  private static final String START = "start";
  private static final String THREAD = "java.lang.Thread";

  private final class RunChecker implements IJavaNodeChecker, IJtestLogger {
    /**
     * TRUE means report. For example, new Thread().start() is reported, while new
     * Thread(r).start() with a Runnable r is not.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if (isNullBinding(mbind)) return FALSE;

      String name = mbind.getName();
      if (!START.equals(name)) return FALSE;

      // A subclass that overrides start has a declaring class other than Thread and is skipped
      // here.
      IXTypeBinding declClass = mbind.getDeclaringClass();
      String qualName = declClass.getQualifiedName();
      if (!THREAD.equals(qualName)) return FALSE;

      IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
      if (expr == null) return FALSE;

      IXTypeBinding exprType = expr.resolveTypeBinding();
      if (isNullBinding(exprType)) return FALSE;

      // When the static type is Thread itself the lookup is skipped, because hasRunMethod never
      // counts Thread's own run.
      if (!THREAD.equals(exprType.getQualifiedName())) {
        //the static type of the expression on which Thread.start is called is
        //not java.lang.Thread: check whether the type has a custom 'run' method
        if (hasRunMethod(exprType)) return FALSE;
      }

      //if expr is a class instance creation, the resolved class's constructor must not
      //take a java.lang.Runnable as param
      if (expr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
        IXClassInstanceCreation cic = (IXClassInstanceCreation) expr;
        IXMethodBinding constBind = cic.resolveConstructorBinding();
        IXTypeBinding[] constParams = constBind.getParameterTypes();
        for (int i = 0; i < constParams.length; i++) {
          IXTypeBinding paramType = constParams[i];
          if ("java.lang.Runnable".equals(paramType.getQualifiedName())) {
            return FALSE;
          }
        }
      }

      //if expr is a simple name resolved to a local variable, every expression assigned
      //to it must be a Thread construction without a Runnable argument or the null literal
      else if (expr.getNodeType() == IXASTNode.SIMPLE_NAME) {
        IXSimpleName sn = (IXSimpleName) expr;
        IXBinding bind = sn.resolveBinding();
        if (isNullBinding(bind)) { }
        else if (bind.getKind() == IXBinding.VARIABLE) {
          IXVariableBinding vbind = (IXVariableBinding) bind;
          // A field or parameter gets values that this scope cannot show, so its assignments
          // cannot all be collected and the call is not reported.
          if (vbind.isField() || vbind.isParameter()) return FALSE;

          // An empty list leaves nothing to reject, so the call is reported. Thread t = new
          // Thread(); t.start(); yields one accepted entry and is reported too.
          List assigns = getAssignments(vbind);
          for (int i=0; i<assigns.size(); ++i) {
            IXExpression assignedExpr = (IXExpression)assigns.get(i);
            if (isThreadConstructorWithNoRunnable(assignedExpr)) { }
            else if (assignedExpr.getNodeType() == IXASTNode.NULL_LITERAL) {  }
            else return FALSE;
          }
        }
      }
      //otherwise: not a simple name or class instance creation
      else { return FALSE; } //we don't know what we may encounter here
      return TRUE;
    }

    /**
     * Return the expressions assigned to the given local variable in the current file
     */
    private List getAssignments(IXVariableBinding vbind) {
      //these are the expressions that are assigned to the variable being checked.
      //there may be more than one if the variable is initialized or has multiple
      //explicit assignments
      List assigns = new ArrayList();

      //first add the initializer, if there is one
      IXVariableDeclaration vdecl = RulesUtil.getVariableDeclarationInCurrentFile(vbind, _file);
      // When the declaration is not in the current file, a warning is logged and the list stays
      // empty.
      if (vdecl == null) {
        warn("getVariableDeclarationInCurrentFile returns null");
        return assigns;
      }
      IXExpression init = RulesUtil.findExpression(vdecl.getInitializer());
      if (init != null) assigns.add(init);

      //add all explicit assignments
      IXASTNode scope = RulesUtil.getEnclosingScope(vdecl);
      // Only assignments inside the declaration's enclosing scope are scanned. An entry is kept
      // only when its target binding equals vbind, so other variables with the same name are
      // ignored.
      List allAssigns = scope.findNodes(new int[]{IXASTNode.ASSIGNMENT});
      for (int i = 0; i < allAssigns.size(); i++) {
        Object[] assignArray = RulesUtil.getAssignment((IXASTNode) allAssigns.get(i));
        if (assignArray != null) {
          IXBinding bind = (IXBinding) assignArray[0];
          if (bind.equals(vbind)) assigns.add(assignArray[1]);
        }
      }

      return assigns;
    }


    /**
     * True only when a run method is found and its declaring class is not Thread; an inherited
     * Thread.run counts as absent.
     */
    private boolean hasRunMethod(IXTypeBinding tbind) {
      IXMethodBinding runMeth = tbind.findMethod("run", UString.NO_LINES, true);
      if (isNullBinding(runMeth)) return false;
      if (THREAD.equals(runMeth.getDeclaringClass().getQualifiedName())) return false;
      return true;
    }

    /**
     * True only for a class instance creation whose type is exactly Thread and whose constructor
     * has no Runnable parameter. A Thread subclass construction returns false, which makes the
     * caller skip the report.
     */
    private boolean isThreadConstructorWithNoRunnable(IXExpression expr) {
      if (expr.getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION) { return false; }
      IXClassInstanceCreation cic = (IXClassInstanceCreation) expr;
      IXTypeBinding tbind = cic.resolveTypeBinding();
      if (isNullBinding(tbind) || !THREAD.equals(tbind.getQualifiedName())) return false;
      IXMethodBinding mbind = cic.resolveConstructorBinding();
      IXTypeBinding[] params = mbind.getParameterTypes();
      for (int i = 0; i < params.length; i++) {
        IXTypeBinding paramType = params[i];
        if ("java.lang.Runnable".equals(paramType.getQualifiedName())) {
          return false;
        }
      }
      return true;
    }
  }

  private final class RunError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
      IXSimpleName sn = methInv.getName();
      // The report is placed on the start name, not on the whole invocation.
      JtestError err = new JtestError(getPosition(sn), getErrorMessage(1));
      return toJtestErrorArray(err);
    }
  }
}
