package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Do not use collection method "get(i)" as the loop index for
 * generic collections other than ArrayList. Iterate using an Iterator instead.
 * 
 * <pre>
 * <b>Example</b>
 * 
 * This code violates this rule for loop iterates over a LinkedList:
 *  public void myMethod(LinkedList<String> list) {
 *      for ( int i = 0; i < list.size(); i++ )
 *      {
 *          System.out.println( list.get(i) );
 *      }
 *  }
 * 
 * 
 * The example below demonstrates an iterative loop to retrieve items from
 * a LinkedList:
 *  public void myMethod(LinkedList<String> list) {
 *      ListIterator<String> iter = list.listIterator();
 *      while ( iter.hasNext() )
 *      {
 *          String str = iter.next();
 *          System.out.println( str );
 *      }
 *  }
 * 
 * 
 * Iterating with <code>get(int)</code> over a LinkedList is very
 * inefficient unlike <code>get(int)</code> over an ArrayList.
 * 
 * The <code>java.util.Iterator</code> interface allows you to retrieve the
 * elements of a list in an efficient way. Instead of using <code>get(int)</code>
 * , use the Iterator's <code>next()</code> method to retrieve only the items from
 * the list that you need, and prevent multiple repetitions over a list when
 * retrieving items.
 *  
 * </pre>
 */
public class ILUG extends JavaRule {
  // for, while and do statements
  private static final int[] SIMPLE_LOOPS = {IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT};

  public ILUG(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * The checker runs once for each for, while and do statement. These numbers match the node types
   * that check tests.
   */
  protected int[] getHeadNodeTypes() {
    return SIMPLE_LOOPS;
  }

  /**
   * Each loop head gets a new IterateChecker. The default display shows the errors it stores under
   * ERRORS.
   */
  protected void build(Node head_node) {
    head_node.setNodeChecker(new IterateChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  /**
   * Calls whose declaring class is exactly this name are skipped, since indexed get is cheap
   * there. A call resolved to java.util.List itself is still checked.
   */
  private static final String ARRAY_LIST = "java.util.ArrayList";

  /**
   * Reports list.get(i) in a loop only when all of these hold. The index starts at zero and is
   * post-incremented. It is compared against a variable holding that same list's size. Neither the
   * list nor that bound is changed in the loop.
   */
  private final class IterateChecker implements IJavaNodeChecker {

    private static final String GET = "get";
    private static final String SIZE = "size";

    private IterateChecker() {
    }

    /**
     * Returns TRUE when at least one get call passes every filter, and stores all findings under
     * ERRORS. One loop can report several lists.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {

      // Map<IXMethodInvocation MethodInvocation, IXBinding
      // IXVariableBinding>
      Map<IXMethodInvocation, IXBinding> loopIterVars = new HashMap<IXMethodInvocation, IXBinding>();
      IXExpression expr = null;

      List<JtestError> errors = new ArrayList<JtestError>();

      // For loops also scan their condition and updaters for get calls. While and do loops scan
      // only their bodies, though their condition is still used to find the bound.
      if (javanode.getNodeType() == IXASTNode.FOR_STATEMENT) {
        IXForStatement forStmt = (IXForStatement)javanode;
        IXStatement body = forStmt.getBody();
        expr = RulesUtil.findExpression(forStmt.getExpression());

        getLoopIterationVars(body, loopIterVars);
        getLoopIterationVars(expr, loopIterVars);

        List<IXExpression> updaters = forStmt.updaters();
        for (Iterator<IXExpression> iter = updaters.iterator(); iter.hasNext();) {
          IXASTNode updater = iter.next();
          getLoopIterationVars(updater, loopIterVars);
        }
      }
      else if (javanode.getNodeType() == IXASTNode.WHILE_STATEMENT) {
        IXWhileStatement whileStmt = (IXWhileStatement)javanode;
        IXStatement body = whileStmt.getBody();
        expr = RulesUtil.findExpression(whileStmt.getExpression());

        getLoopIterationVars(body, loopIterVars);
      }
      else {
        IXDoStatement doStmt = (IXDoStatement)javanode;
        IXStatement body = doStmt.getBody();
        expr = RulesUtil.findExpression(doStmt.getExpression());

        getLoopIterationVars(body, loopIterVars);
      }

      // Each test below can drop a candidate, and all must pass before an error is created.
      // Example: int n = list.size(); for (int i = 0; i < n; i++) use(list.get(i)); passes every
      // test.
      for (Iterator<Map.Entry<IXMethodInvocation, IXBinding>> iter = loopIterVars.entrySet().iterator(); iter.hasNext();) {
        Map.Entry<IXMethodInvocation, IXBinding> entry = iter.next();
        IXMethodInvocation methInv = entry.getKey();
        IXName listName = (IXName)RulesUtil.findExpression(methInv.getExpression());
        IXVariableBinding vbind = (IXVariableBinding)entry.getValue();
        // This depends only on the condition and the index. A null result is rejected further
        // down, after the list checks.
        IXVariableBinding sizeVar = getComparedToSizeVar(expr, vbind, javanode);
        IXBinding listBind = listName.resolveBinding();
        if (isNullBinding(listBind))
          continue;
        // Only a list binding of kind VARIABLE is followed. The casts to IXVariableBinding below
        // rely on this check.
        if (listBind.getKind() != IXBinding.VARIABLE)
          continue;
        if (!isIncrementedInLoop(javanode, vbind, methInv, (IXVariableBinding)listBind))
          continue;
        // Loops that reassign the list variable, or that modify the collection, are not reported.
        if (RulesUtil.isModified((IXVariableBinding)listBind, javanode, true))
          continue;
        if (isNullBinding(sizeVar))
          continue;
        if (XDomUtil.isModifyCollection(javanode, (IXVariableBinding)listBind))
          continue;

        // Searches the whole enclosing method, not just the loop. Any assignment of a constant
        // zero to the index anywhere there counts.
        List<IXExpression> assigns = getAssigns(vbind, javanode.getEnclosingMethod());
        if (!isZeroAssigned(assigns))
          continue;

        // The bound must be assigned from size() on the same list binding somewhere in the method.
        // A bound taken from another list or from a literal is not reported.
        assigns = getAssigns(sizeVar, javanode.getEnclosingMethod());
        if (!isSizeAssigned(assigns, listName))
          continue;

        JtestError err = new JtestError(getPosition(methInv.getName()), getErrorMessage(1, listName.toString()));
        errors.add(err);
      }

      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      return FALSE;
    }

    /**
     * Gets all values assigned to a variable of the specified binding
     * 
     * @param vbind
     *          the binding of the variable
     * @param mdecl
     *          the scope of the method declaration where the variable is used
     * @return the assigned values
     */
    private List<IXExpression> getAssigns(IXVariableBinding vbind, IXMethodDeclaration mdecl) {
      // The nodes are assignments and variable declaration fragments, matching the casts below.
      // The assignment operator is not checked, so the right side of i += 1 is also collected.
      List<IXASTNode> initializations = mdecl.findNodes(new int[] {IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
      List<IXExpression> assigns = new ArrayList<IXExpression>();
      int size = initializations.size();
      for (int i = 0; i < size; i++) {
        IXASTNode currNode = initializations.get(i);
        if (currNode.getNodeType() == IXASTNode.ASSIGNMENT) {
          IXAssignment assign = (IXAssignment)currNode;
          IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
          if (lhs instanceof IXName) {
            IXBinding bind = ((IXName)lhs).resolveBinding();

            if (vbind.equals(bind)) {
              // Found the binding of assignment
              IXExpression rhs = RulesUtil.findExpression(assign.getRightHandSide());
              assigns.add(rhs);
            }
          }
        }
        else if (currNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
          IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment)currNode;
          IXVariableBinding vdfBind = vdf.resolveBinding();
          if (vbind.equals(vdfBind)) {
            IXExpression init = RulesUtil.findExpression(vdf.getInitializer());
            // A declaration without an initializer contributes nothing.
            if (init != null)
              assigns.add(init);
          }

        }
      }

      return assigns;
    }

    /**
     * Gets the variable that the iteration variable is compared to in the
     * loop condition
     * 
     * @param expr
     *          the loop condition
     * @param vbind
     *          the binding of the iteration variable
     * @param loop
     *          the loop
     * @return the binding of the compared variable, or null if none is found
     */
    private IXVariableBinding getComparedToSizeVar(IXExpression expr, final IXVariableBinding vbind, final IXASTNode loop) {
      // Holds the condition's two operands. It stays all null for any other condition shape, so
      // the loop below finds nothing and null is returned.
      IXExpression[] exprs = new IXExpression[2];
      IXVariableBinding sizeVar = null;

      if (expr != null && expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
        IXInfixExpression infixExpr = (IXInfixExpression)expr;
        IXInfixExpression.Operator oper = infixExpr.getOperator();
        // Only !=, > and < are matched. A condition such as i <= n, or one joined with &&, yields
        // null, so that loop is never reported.
        if (oper == IXInfixExpression.Operator.NOT_EQUALS || oper == IXInfixExpression.Operator.GREATER || oper == IXInfixExpression.Operator.LESS) {
          exprs[0] = RulesUtil.findExpression(infixExpr.getLeftOperand());
          exprs[1] = RulesUtil.findExpression(infixExpr.getRightOperand());
        }
        else
          return null;
      }
      boolean foundIndex = false;
      boolean foundSize = false;
      // Find the size variable and iteration variable
      for (int i = 0; i < exprs.length; i++) {
        IXExpression currExpr = exprs[i];
        if (currExpr instanceof IXName) {
          IXBinding bind = ((IXName)currExpr).resolveBinding();
          if (vbind.equals(bind))
            foundIndex = true;
          else if (bind.getKind() == IXBinding.VARIABLE && !RulesUtil.isModified((IXVariableBinding)bind, loop, true)) {
            sizeVar = (IXVariableBinding)bind;
            foundSize = true;
          }
        }
      }

      if (foundIndex && foundSize)
        return sizeVar;
      return null;
    }

    /**
     * Gets all the loop iteration variables (the variables used in index
     * location)
     * 
     * @param body
     *          the body of the loop
     * @param iterVars
     *          the Map to store the variables
     */
    private void getLoopIterationVars(IXASTNode body, Map<IXMethodInvocation, IXBinding> iterVars) {
      // Null input, such as an absent condition, adds nothing to the map.
      if (body == null)
        return;

      // Keeps get calls declared in a List type other than ArrayList, made on a plain name, whose
      // first argument is a simple name. Each such call is mapped to that index binding.
      List<IXMethodInvocation> methInvs = body.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
      for (Iterator<IXMethodInvocation> iter = methInvs.iterator(); iter.hasNext();) {
        IXMethodInvocation methInv = iter.next();
        IXMethodBinding mbind = methInv.resolveMethodBinding();
        if (!isNullBinding(mbind) && GET.equals(mbind.getName())) {
          IXTypeBinding declType = mbind.getDeclaringClass();
          if (isList(declType)) {
            // Make sure the collection declared is not an
            // ArrayList
            if (ARRAY_LIST.equals(declType.getQualifiedName()))
              continue;

            IXExpression caller = RulesUtil.findExpression(methInv.getExpression());
            // Calls on a field access or on another call's result are skipped, because check later
            // casts the caller to IXName.
            if (!(caller instanceof IXName))
              continue;

            List<IXExpression> arguments = methInv.arguments();
            IXExpression index = RulesUtil.findExpression((IXExpression)arguments.get(0));
            if (index instanceof IXName) {
              IXName name = (IXName)index;
              IXBinding bind = name.resolveBinding();
              if (!isNullBinding(bind)) {
                if (bind.getKind() != IXBinding.VARIABLE)
                  continue;

                iterVars.put(methInv, bind);
              }
            }
          }
        }
      }
    }

    /**
     * Checks if the binding for the variable matches the post-
     * incrementor variable
     * 
     * @param loop
     *          the loop
     * @param vbind
     *          the binding of the variable
     * @param methInv
     *          the method invocation that found the binding
     * @param listBind
     *          the binding of the list
     * @return true if the iteration variable is incremented in
     *         the loop
     */
    private boolean isIncrementedInLoop(IXASTNode loop, IXVariableBinding vbind, IXMethodInvocation methInv, IXVariableBinding listBind) {
      // Scans postfix and assignment nodes throughout the loop, including the for updaters.
      List<IXExpression> assigns = loop.findNodes(new int[] {IXASTNode.POSTFIX_EXPRESSION, IXASTNode.ASSIGNMENT});
      for (Iterator<IXExpression> iter = assigns.iterator(); iter.hasNext();) {
        IXExpression assign = iter.next();

        if (assign.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) {
          IXPostfixExpression postExpr = (IXPostfixExpression)assign;
          IXPostfixExpression.Operator oper = postExpr.getOperator();
          // Only i++ counts. A prefix ++i is not among the node types searched.
          if (oper == IXPostfixExpression.Operator.INCREMENT) {
            IXExpression incrementedVar = RulesUtil.findExpression(postExpr.getOperand());
            if (incrementedVar.getNodeType() == IXASTNode.SIMPLE_NAME) {
              IXBinding bind = ((IXSimpleName)incrementedVar).resolveBinding();
              // An i++ qualifies only when i has no other use in the loop apart from get calls on
              // this same list.
              if (vbind.equals(bind))
                if (!isUsedElsewhere(loop, vbind, (IXSimpleName)incrementedVar, methInv, listBind))
                  return true;
            }
          }
        }
        else if (assign.getNodeType() == IXASTNode.ASSIGNMENT) {
          if (RulesUtil.isEquivalentToIncrement(vbind, (IXAssignment)assign))
            return true;
        }
      }

      return false;
    }

    /**
     * True when the type's hierarchy contains java.util.List. A null binding gives false.
     */
    private boolean isList(IXTypeBinding tbind) {
      if (isNullBinding(tbind))
        return false;

      List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      return tbind.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_LIST);
    }

    /**
     * True if any collected right side is a size() call declared in a List type and made directly
     * on the same list binding. Example: int n = list.size() matches list, but int n =
     * other.size() does not.
     */
    private boolean isSizeAssigned(List<IXExpression> assigns, IXName name) {
      IXBinding listBind = name.resolveBinding();
      if (isNullBinding(listBind))
        return false;

      for (int i = 0; i < assigns.size(); i++) {
        IXExpression expr = assigns.get(i);
        if (expr.getNodeType() == IXASTNode.METHOD_INVOCATION) {
          IXMethodInvocation methInv = (IXMethodInvocation) expr;
          IXMethodBinding mbind = methInv.resolveMethodBinding();
          if (isNullBinding(mbind) || !SIZE.equals(mbind.getName()))
            continue;

          IXTypeBinding declClass = mbind.getDeclaringClass();
          if (isList(declClass)) {
            IXExpression caller = RulesUtil.findExpression(((IXMethodInvocation)expr).getExpression());
            if (caller instanceof IXName) {
              IXBinding bind = ((IXName)caller).resolveBinding();
              if (listBind.equals(bind))
                return true;
            }
          }
        }
      }

      return false;
    }

    /**
     * Checks if the iteration variable is used anywhere else in the
     * scope of the loop
     * 
     * @param xastnode
     *          the loop
     * @param vbind
     *          the binding of the iteration variable
     * @param usage
     *          the current usage of the iteration variable
     * @param methInv
     *          the collection method invocation
     * @param listBind
     *          the binding of the collection
     * @return true if the iteration variable is used in more
     *         than 1 place besides the increment
     */
    private boolean isUsedElsewhere(IXASTNode xastnode, IXVariableBinding vbind, IXSimpleName usage, IXMethodInvocation methInv, IXVariableBinding listBind) {
      // For a for loop, names in the updaters are included. A use such as j = i in the update part
      // therefore counts, while the increment itself is excluded because it is the same node as
      // usage.
      List<IXSimpleName> sns = new ArrayList<IXSimpleName>();
      // Store the body of the loop if available
      IXStatement body = null;

      if (xastnode.getNodeType() == IXASTNode.FOR_STATEMENT) {
        body = ((IXForStatement)xastnode).getBody();

        List<IXExpression> updaters = ((IXForStatement)xastnode).updaters();
        for (int i = 0; i < updaters.size(); i++) {
          IXExpression expr = updaters.get(i);
          sns.addAll(expr.findNodes(new int[]{IXASTNode.SIMPLE_NAME}));
        }
      }
      else if (xastnode.getNodeType() == IXASTNode.WHILE_STATEMENT) {
        body = ((IXWhileStatement)xastnode).getBody();
      }
      else if (xastnode.getNodeType() == IXASTNode.DO_STATEMENT) {
        body = ((IXDoStatement)xastnode).getBody();
      }

      // No loop body to inspect
      if (body == null) {
        // A loop without a body is treated as having no other use, so the increment still counts.
        warn("ILUG: body is null");
        return false;
      }

      sns.addAll(body.findNodes(new int[]{IXASTNode.SIMPLE_NAME}));
      for (int i = 0; i < sns.size(); i++) {
        IXSimpleName sn = sns.get(i);
        final String name = vbind.getName();

        // Names are matched by identifier first and confirmed by binding at the end. A different
        // variable with the same name is therefore not counted.
        if (name.equals(sn.getIdentifier()) && !usage.equals(sn)) {
          // Do not count sn if it is the same method
          // invocation
          if (RulesUtil.isWithinNode(sn, methInv))
            continue;

          // Uses inside any get call on the same list are also allowed, so calling list.get(i)
          // twice in the body is still reported.
          IXMethodInvocation methInv2 = sn.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
          if (methInv2 != null) {
            IXMethodBinding mbind = methInv2.resolveMethodBinding();
            if (!isNullBinding(mbind) && GET.equals(mbind.getName())) {
              IXExpression callingObj = RulesUtil.findExpression(methInv2.getExpression());
              if (callingObj instanceof IXName) {
                IXBinding callBind = ((IXName)callingObj).resolveBinding();
                if (listBind.equals(callBind))
                  continue;
              }
            }
          }

          IXBinding bind = sn.resolveBinding();
          if (vbind.equals(bind))
            return true;
        }
      }

      return false;
    }

    /**
     * True if any collected value evaluates to numeric zero; i = 0 and i = 0L both match. Values
     * that cannot be evaluated, such as method calls or other variables, are skipped rather than
     * failing the check.
     */
    private boolean isZeroAssigned(List<IXExpression> assigns) {
      for (int i = 0; i < assigns.size(); i++) {
        IXExpression expr = assigns.get(i);
        Number value = null;
        try {
          value = ExprEvaluateUtil.evaluateNumeric(expr);
        }
        catch (ValueCannotBeResolvedException e) {
          continue;
        }
        catch (VariableException e) {
          continue;
        }
        if (value != null && value.intValue() == 0)
          return true;
      }

      return false;
    }
  }
}
