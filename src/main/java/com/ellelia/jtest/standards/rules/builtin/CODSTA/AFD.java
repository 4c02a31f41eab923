/*
 * Flags each method call whose callee reads or writes a field declared in the type that contains
 * the call. The call site should use the field directly instead. AccessChecker runs on every
 * method invocation node. It resolves the called method's declaration and asks RulesUtil whether
 * that method is a getter or setter for a field. If so, it compares the field's declaring class
 * with the type around the call. On a match it stores the field name and an error kind on the
 * node, and AccessError reads them back to build the message.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/**
 * Avoid calling accessor methods for fields declared in the enclosing class
 */
public class AFD extends JavaRule
{

  public AFD(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  static final class AccessChecker implements IJavaNodeChecker
  {
    /**
     * These values are both the ERR_TYPE attribute and the message number that AccessError passes
     * to getErrorMessage, so they must match the rule's message numbering.
     */
    private static final Integer ACCESS_ERR = 1;
    private static final Integer SET_ERR = 2;
    
    public CheckType.CType check(final Node<IXASTNode,IXCompilationUnit> node, final IXASTNode javanode)
    {
      final IXMethodInvocation methInv = ((IXMethodInvocation) javanode);
      final IXMethodBinding mbind = methInv.resolveMethodBinding();
      // A call whose binding cannot be resolved is never reported.
      if (XASTNodeUtil.isNullBinding(mbind))
        return ICheckerType.FALSE;
    
      IXMethodDeclaration mdecl;
      try {
        // Looking up the declaration can fail on a parse error or an oversized file; both failures
        // end the check with FALSE instead of propagating.
        mdecl = mbind.getMethodDeclaration();
      }
      catch (ParseException e) {
        return ICheckerType.FALSE;
      }
      catch (BigFileException e) {
    	return ICheckerType.FALSE;
      }
      final IXVariableBinding getField = RulesUtil.findGetterFieldAnalyzeCode(mdecl);
      
      // enclosing type declaration
      IXTypeDeclaration tdecl = methInv.getEnclosingNode(IXASTNode.TYPE_DECLARATION);
      // A call with no enclosing type declaration cannot be compared, so it is not reported.
      if (tdecl == null) return ICheckerType.FALSE;
      final IXTypeBinding enclType = tdecl.resolveBinding();
      if (!isNullBinding(enclType)) {
        // The getter is tested before the setter, so a method RulesUtil matches as both is
        // reported as ACCESS_ERR. Example: Outer declares count and getCount(); a getCount() call
        // inside Outer sets NAME to count and ERR_TYPE to 1, but the same call inside a nested
        // Inner is skipped because Inner is not count's declaring class.
        if (getField != null && enclType.equals(getField.getDeclaringClass())) {
          // AccessError depends on these two attributes; if either is absent it reports nothing.
          node.setAttribute("NAME", getField.getName());
          node.setAttribute("ERR_TYPE", ACCESS_ERR);
          return ICheckerType.TRUE;
        }
        // The setter is looked up only when the getter test did not match.
        final IXVariableBinding setField = RulesUtil.findSetterFieldAnalyzeCode(mdecl);
        if (setField != null && enclType.equals(setField.getDeclaringClass())) {
          node.setAttribute("NAME", setField.getName());
          node.setAttribute("ERR_TYPE", SET_ERR);
          return ICheckerType.TRUE;
        }
      }

      return ICheckerType.FALSE;
    }
  }
  
  
  // method invocations
  private static final int[] METH_INVS = new int[] { IXASTNode.METHOD_INVOCATION };

  /**
   * The rule runs once for each method invocation node.
   */
  protected int[] getHeadNodeTypes()
  {
    return METH_INVS;
  }


  protected void build(final Node<IXASTNode,IXCompilationUnit> head_node)
  {
    head_node.setNodeChecker(new AccessChecker());
    head_node.setErrorDisplay(new AccessError());
  }


  private final class AccessError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode,IXCompilationUnit> node)
    {
      final String varName  = (String) node.getAttribute("NAME");
      final Integer errType = (Integer) node.getAttribute("ERR_TYPE");
      if (varName != null && errType != null) {
        final IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
        // The error is placed on the invoked method's name. The message receives the field name
        // and then that method's identifier.
        final JtestError err = new JtestError(getPosition(methInv.getName()),
            getErrorMessage(errType.intValue(), varName, methInv.getName().getIdentifier()));
        // The error kind is also attached to the marker as a string, so a getter call can be told
        // apart from a setter call.
        err.addExtraMarkerAttribute("ERR_TYPE", errType.toString());
        return toJtestErrorArray(err);
      }
      return null;
    }
  }

}
