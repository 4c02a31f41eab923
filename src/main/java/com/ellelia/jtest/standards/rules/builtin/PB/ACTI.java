package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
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
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a collection or map that is added to itself.
 * <br><br><b>BuiltIn location:</b>
 * <blockquote><pre>com\parasoft\jtest\standards\rules\builtin\PB\ACTI.java</pre></blockquote>
 * 
 */
public class ACTI extends JavaRule {

  /**
   * Constructs the rule.
   * @param ruleTemplate template to use when creating the Rule object.
   */
  public ACTI(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Perform build steps including for the rule.  The build steps are used to construct
   * a rule that evaluates an AST tree.
   * @param headNode a node representing the root for evaluation.
   */
  protected void build(Node headNode) {
    headNode.setNodeChecker(new AddChecker());
    headNode.setErrorDisplay(new AddError());
  }

  /**
   * Get an array of types of java nodes that can be used as the starting
   * node when evaluating an AST.  It may be that more than
   * one type of node can be used as the starting node.
   * @return array containing node types to start an evaluation with
   * @see com.ellelia.jtest.parser.api.java.IXNodeType
   **/
  protected int[] getHeadNodeTypes() {
    // Only method invocations are used, because check casts every head node to IXMethodInvocation
    // with no test.
    return METH_INVS;
  }

  //The current node contains just the method invocation.  Rather than
  //searching the node's child list, a constant can be used to get
  //the node type.
  private static final int[] METH_INVS = { IXASTNode.METHOD_INVOCATION };

  /**
   * Nested class used to determine a rule's validity.
   */
  private final class AddChecker implements IJavaNodeChecker {
    /**
     * Evaluate the passed in java node to determine if a rule has been broken.
     * @param node the current instance of the graph through which an AST is being evaluated.
     * @param javanode An IXASTNode whose pattern will be evaluated.
     * @return type indicating validity.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // Receiver and arguments are compared by identifier text, not by binding. So list.add(list)
      // is reported, but a.add(b) is not, even when both names refer to the same object.
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      IXExpression expr = methInv.getExpression();

      //check if method is called on the object or class itself
      if (expr == null) {
        return ICheckerType.FALSE;
      }

      expr = RulesUtil.findExpression(expr);

      //the method must be called on a simple name
      if (expr.getNodeType() != IXASTNode.SIMPLE_NAME) {
        return ICheckerType.FALSE;
      }

      String callingName = ((IXSimpleName) expr).getIdentifier();
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      // An unresolved method gives no violation.
      if (isNullBinding(mbind)) {
        return ICheckerType.FALSE;
      }
      java.util.List<JtestError> errors = new ArrayList<JtestError>();
      // isCollectionAdd is tried first. A call it accepts never reaches the Map test.
      if (isCollectionAdd(mbind)) {
        java.util.List<IXExpression> args = methInv.arguments();
        if (args.size() != 1) //Collection.add has 1 parameter
        {
          return ICheckerType.FALSE;
        }
        // The argument goes through the same findExpression step as the receiver, so both are
        // compared in the same form.
        IXExpression addedItem = RulesUtil.findExpression((IXExpression) args.get(0));
        //added item must be a simple name
        if (addedItem.getNodeType() != IXASTNode.SIMPLE_NAME) {
          return ICheckerType.FALSE;
        }
        IXSimpleName name = (IXSimpleName) addedItem;
        //if added item is not the same object, then no problem
        if (!callingName.equals(name.getIdentifier())) {
          return ICheckerType.FALSE;
        }
        // Message 1 takes the receiver name.
        JtestError err = new JtestError(getPosition(methInv), getErrorMessage(1, callingName));
        errors.add(err);
      } //end if
      //check if calling Map.put and a key or value is the calling name
      else if (isMapPut(mbind)) {
        java.util.List<IXExpression> args = methInv.arguments();
        if (args.size() != 2) //Map.put() has 2 arguments
        {
          return ICheckerType.FALSE;
        }

        // Key and value are checked separately, so m.put(m, m) yields two errors, with messages 2
        // and 3.
        IXExpression keyExpr = RulesUtil.findExpression((IXExpression) args.get(0));
        if (keyExpr.getNodeType() == IXASTNode.SIMPLE_NAME) {
          String name = ((IXSimpleName) keyExpr).getIdentifier();
          if (name.equals(callingName)) {
            JtestError err = new JtestError(getPosition(methInv), getErrorMessage(2, callingName));
            errors.add(err);
          }
        }

        IXExpression valueExpr = RulesUtil.findExpression((IXExpression) args.get(1));
        if (valueExpr.getNodeType() == IXASTNode.SIMPLE_NAME) {
          String name = ((IXSimpleName) valueExpr).getIdentifier();
          if (name.equals(callingName)) {
            JtestError err = new JtestError(getPosition(methInv), getErrorMessage(3, callingName));
            errors.add(err);
          }
        }
      } //end if
      // The list stays empty for a Map put that uses the receiver in neither argument.
      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /*
     * Determines if the method binding is a Collection add.
     */
    private boolean isCollectionAdd(IXMethodBinding mbind) {
      // The declaring class must have java.util.Collection in its interface hierarchy, and the
      // method must be named "add". The caller checks the argument count.
      IXTypeBinding tbind = mbind.getDeclaringClass();
      if (!isNullBinding(tbind)) {
        java.util.List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE,
                                                                        true, true);
        if (!tbind.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_COLLECTION)) {
          return false;
        }
      } //end if
      return "add".equals(mbind.getName());
    }

    /*
     * Determines if the method binding is a Map put.
     */
    private boolean isMapPut(IXMethodBinding mbind) {
      // The declaring class must have java.util.Map in its interface hierarchy, and the method
      // must be named "put". The caller checks the argument count.
      IXTypeBinding tbind = mbind.getDeclaringClass();
      if (!isNullBinding(tbind)) {
        java.util.List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE,
                                                                        true, true);
        if (!tbind.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_MAP)) {
          return false;
        }
      }
      return "put".equals(mbind.getName());
    }
  }

  /**
   * Nested class which actually produces a list of errors.
   */
  private final static class AddError implements IJavaErrorDisplay {
    /**
     * Get a list of IJtestError objects using the list of matches.
     * @param javanodes a list of the matched java nodes.
     * @param node a node from which the error display data can be gathered.
     * @return List containing errors to be displayed.
     */
    public java.util.List<IJtestError> getErrors(java.util.List<IXASTNode> javanodes,
                                                 Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // Reads the list AddChecker stored under "ERRORS". The two keys must match.
      java.util.List<JtestError> errors = (java.util.List<JtestError>) node.getAttribute("ERRORS");
      return toJtestErrorArray(errors);
    }
  }
}
