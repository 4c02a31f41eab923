/*
 * Reports method declarations whose body calls the same method again in a way that may never stop.
 * RecursionChecker first scans the line of the first body statement for calls that resolve to the
 * declaring method's own binding. Unless the first-statement-only option is set, it then scans the
 * rest of the body for calls that pass the method's parameters back unchanged. Helper methods drop
 * a candidate when a parameter may be modified, when the receiver was null-checked earlier, or
 * when the receiver is reassigned in an enclosing for loop. Surviving errors are stored on the
 * node under "ERRORS" for the error display. build reads the three option flags before attaching
 * the checker.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Checks for possibly infinite recursive method calls.<br>
 * */
public final class FLRC extends AbstractParameterizedRule {
  private final class RecursionChecker implements IJavaNodeChecker {

    /**
     * Returns TRUE with errors attached when at least one call survives the filters. Message 1 is
     * used for calls found on the first line. Message 2 is used for later calls in a method with
     * parameters, and message 3 for later calls in a parameterless method.
     */
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
      if (javanode.isVirtualNode())
        return ICheckerType.FALSE;

      final List<JtestError> errors = new ArrayList<JtestError>();
      final IXMethodDeclaration meth = (IXMethodDeclaration)javanode;
      final IXBlock block = meth.getBody();
      IXMethodBinding bind = null;

      final IXMethodBinding declBind = meth.resolveBinding();

      // With no body, as in an abstract method, or an unresolved declaration binding, there is
      // nothing to compare calls against, so the result is FALSE.
      if (block == null || isNullBinding(declBind))
        return ICheckerType.FALSE;

      final List<IXStatement> stmts = block.statements();
      if (stmts.size() == 0)
        return ICheckerType.FALSE;

      final IXStatement firstStmt = stmts.get(0);
      // The first pass is bounded by the source line of the first statement, not by the statement
      // node, so every call that getNodes finds on that line is examined.
      final IXLine line = firstStmt.getStartLineNode();

      final Collection<IXASTNode> methCalls = getNodes(new int[]{IXASTNode.METHOD_INVOCATION}, null, line);
      for (final IXASTNode methodCall : methCalls) {
        final IXMethodInvocation currInvoc = (IXMethodInvocation)methodCall;
        bind = currInvoc.resolveMethodBinding();

        // Binding equality ties a call to this exact declaration. A call to an overload with other
        // parameter types resolves to a different binding and is ignored, and an unresolved call
        // binding never equals declBind.
        if (declBind.equals(bind)) {
          final boolean isThisMethod = isThisMethod(bind, currInvoc);

          // With IGNORE_OVERRIDDEN set, a call that isThisMethod cannot pin to this declaration is
          // skipped. Otherwise it is reported with the FLRC_POSSIBLY wording.
          if (_bIgnoreOverridden && !isThisMethod)
            continue;
          // With IGNORE_COND_STMT set, a call sitting in a branch of a ?: expression is skipped,
          // since the other branch may end the recursion.
          if (_bIgnoreCondBool && isInConditional(currInvoc))
            continue;
          final IXSimpleName name = currInvoc.getName();

          // Definite self calls pass no qualifier text, while calls that may dispatch to an
          // override pass the FLRC_POSSIBLY wording.
          final JtestError err = new JtestError(getPosition(name), (isThisMethod) ? getErrorMessage(1, name.getIdentifier(), "") : getErrorMessage(1, name.getIdentifier(), Messages.FLRC_POSSIBLY));
          errors.add(err);
        }
      }

      // When ONLY_FIRST_STMT is set, checking stops here and only the first-statement line counts.
      if (_bOnlyFirstStmtObj)
        return getProperReturnValue(node, errors);

      final List<IXSingleVariableDeclaration> methArgs = meth.parameters();
      final List<IXVariableBinding> methArgList = new ArrayList<IXVariableBinding>();

      for (int i = 0, size = methArgs.size(); i < size; i++) {
        final IXSingleVariableDeclaration svd = methArgs.get(i);
        final IXVariableBinding paramBind = svd.resolveBinding();
        // If any parameter binding cannot be resolved, the second pass is abandoned, but errors
        // already found on the first line are still returned.
        if (isNullBinding(paramBind))
          return getProperReturnValue(node, errors);
        methArgList.add(paramBind);
      }

      // The list keeps parameter order for hasSameArguments, and the set gives isModified fast
      // membership tests.
      final Set<IXVariableBinding> methArgSet = new HashSet<IXVariableBinding>(methArgList);

      // The second scan starts one character past the end of the first-statement line, so calls
      // already handled there are not reported twice. For example, a line ending at offset 120 in
      // a method ending at 400 searches from 121 with length 280.
      final int endPos = line.getEndPosition();
      final List<IXMethodInvocation> otherMethCalls = XASTNodeUtil.findNodes(meth.getXCompilationUnit(), endPos + 1, meth.getEndPosition() - endPos, new int[]{IXASTNode.METHOD_INVOCATION});

      for (int i = 0, size = otherMethCalls.size(); i < size; i++) {
        final IXMethodInvocation methInv = otherMethCalls.get(i);
        final IXMethodBinding mbind = methInv.resolveMethodBinding();
        if (declBind.equals(mbind)) {
          final boolean isThisMethod = isThisMethod(mbind, methInv);

          if (_bIgnoreOverridden && !isThisMethod)
            continue;

          // Only calls that pass the method's own parameters back, each as a bare name in the same
          // position, are candidates. A call such as foo(n - 1) changes its argument and is
          // skipped.
          if (!hasSameArguments(methInv, methArgList))
            continue;

          //Check if any one of the parameters is modified in the method body
          if (isModified(methArgSet, meth, declBind))
            continue;

          //check if the method invocation's expression is compared to null in an if statement before the call
          if (hasCheckedCallingObject(methInv, block))
            continue;

          // A receiver reassigned inside an enclosing for loop, as in n = n.next, is taken to
          // differ between calls.
          if (isModifiedInLoop(methInv))
            continue;

          final IXSimpleName name = methInv.getName();
          // For example, a parameterless method that calls itself after its first statement gets
          // message 3.
          int errNum = 2;
          if (methArgList.size() == 0)
            errNum = 3;
          final JtestError err = new JtestError(getPosition(name), (isThisMethod) ? getErrorMessage(errNum, name.getIdentifier(), "") : getErrorMessage(errNum, name.getIdentifier(), Messages.FLRC_POSSIBLY));
          errors.add(err);
        }
      }

      return getProperReturnValue(node, errors);
    }

    /**
     * Returns the variable on the other side of an == or != comparison with null, so both "x !=
     * null" and "null == x" give x's binding. Any other operator, a non-name operand, or a
     * non-variable binding gives null.
     */
    private IXVariableBinding getBindingComparedToNull(final IXExpression expr) {
      if (expr.getNodeType() != IXASTNode.INFIX_EXPRESSION)
        return null;

      final IXInfixExpression infixExpr = (IXInfixExpression)expr;
      final IXInfixExpression.Operator oper = infixExpr.getOperator();
      if (!IXInfixExpression.Operator.EQUALS.equals(oper) && !IXInfixExpression.Operator.NOT_EQUALS.equals(oper))
        return null;

      final IXExpression lhs = RulesUtil.findExpression(infixExpr.getLeftOperand());
      final IXExpression rhs = RulesUtil.findExpression(infixExpr.getRightOperand());

      Object lhsEval = null;
      Object rhsEval = null;

      // Evaluation failures are swallowed, so an operand that cannot be evaluated simply counts as
      // not null.
      try {
        lhsEval = ExprEvaluateUtil.evaluate(lhs);
      }
      catch (final Exception e) {/*do nothing*/
      }

      IXExpression lookForVar = null;
      // The left operand is tried first, and the right is evaluated only when the left is not
      // null.
      if (lhsEval instanceof NullObject) /* compared to "null" already */
        lookForVar = rhs;

      if (lookForVar == null) {
        try {
          rhsEval = ExprEvaluateUtil.evaluate(rhs);
        }
        catch (final Exception e) {/*do nothing*/
        }

        if (rhsEval instanceof NullObject)
          lookForVar = lhs;
      }

      // This also covers the case where neither side was null, because lookForVar is then still
      // null.
      if (!(lookForVar instanceof IXName))
        return null;

      final IXBinding bind = ((IXName)lookForVar).resolveBinding();
      if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE)
        return (IXVariableBinding)bind;

      return null;
    }

    /**
     * The "ERRORS" attribute is how collected errors reach the error display; when the list is
     * empty, the node is left untouched.
     */
    private CheckType.CType getProperReturnValue(final Node<IXASTNode, IXCompilationUnit> node, final List<JtestError> errors) {
      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      else
        return ICheckerType.FALSE;
    }

    /**
     * True when the call's receiver is a name that some if condition starting before the call
     * compares with null using == or !=, as in "if (next != null) ... next.foo(x)".
     */
    private boolean hasCheckedCallingObject(final IXMethodInvocation methInv, final IXBlock body) {
      final IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
      if (!(expr instanceof IXName))
        return false;

      final IXBinding bind = ((IXName)expr).resolveBinding();
      if (isNullBinding(bind))
        return false;

      final int sp = methInv.getStartPosition();

      // The early break below relies on findNodes returning if statements in source order.
      final List<IXIfStatement> ifStmts = body.findNodes(new int[]{IXASTNode.IF_STATEMENT});

      for (int i = 0; i < ifStmts.size(); i++) {
        final IXIfStatement ifStmt = ifStmts.get(i);
        if (ifStmt.getStartPosition() > sp)
          break; // no reason to continue processing the second half of ifStmts
        final IXExpression ifExpr = ifStmt.getExpression();

        final IXVariableBinding vbind = getBindingComparedToNull(ifExpr);
        // Only the whole if condition is tested. In a compound condition such as "a != null && b",
        // the operator is &&, so no null check is found.
        if (!isNullBinding(vbind) && vbind.equals(bind))
          return true;
      }
      return false;
    }

    /**
     * Compares each argument with the parameter at the same index by binding. An argument list
     * with no entries passes trivially.
     */
    private boolean hasSameArguments(final IXMethodInvocation methInv, final List<IXVariableBinding> paramsPassedIn) {
      final List<IXExpression> args = methInv.arguments();
      for (int i = 0, size = args.size(); i < size; i++) {
        // a varargs call may pass more arguments than there are parameters
        if (i >= paramsPassedIn.size())
          return false;

        final IXExpression expr = RulesUtil.findExpression(args.get(i));
        // Any argument that is not a bare name, such as a literal, field access or arithmetic,
        // ends the match.
        if (expr == null || expr.getNodeType() != IXASTNode.SIMPLE_NAME)
          return false;

        final IXBinding bind = ((IXSimpleName)expr).resolveBinding();
        if (isNullBinding(bind) || !bind.equals(paramsPassedIn.get(i)))
          return false;
      }

      return true;
    }

    /**
     * Walks up to the nearest ?: ancestor while tracking the last expression passed on the way.
     * The result is true only when that expression is a branch rather than the condition. In "c ?
     * foo(x) : 0" the call is in a branch, so the result is true; in "foo(x) ? a : b" the tracked
     * expression is the condition, so it is false.
     */
    private boolean isInConditional(final IXMethodInvocation meth) {
      IXASTNode parent = meth.getParent();
      IXConditionalExpression condExpr = null;
      IXExpression expr = meth;

      while (parent != null) {
        if (parent.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION) {
          condExpr = (IXConditionalExpression)parent;
          break;
        }
        if (parent instanceof IXExpression)
          expr = (IXExpression)parent;
        parent = parent.getParent();
      }

      if (condExpr != null && condExpr.getExpression() != expr)
        return true;
      return false;
    }

    /**
     * Scans every simple name in the declaration. A parameter counts as modified when it is
     * written, or when a parameter of mutable type sits under one of two specific parent node
     * kinds inside a call to some other method. A recursive call to this same method is not
     * counted.
     */
    private boolean isModified(final Set<IXVariableBinding> paramSet, final IXMethodDeclaration mdecl, final IXMethodBinding declBind) {
      final List<IXSimpleName> sns = mdecl.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
      for (int i = 0, size = sns.size(); i < size; i++) {
        final IXSimpleName sn = sns.get(i);
        final IXBinding bind = sns.get(i).resolveBinding();
        // Names of fields, locals, types and unresolved names are skipped; only this method's
        // parameters matter.
        if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE || !paramSet.contains(bind))
          continue;

        if (XDomUtil.isVariableWriteAccess(sn))
          return true;

        final IXASTNode parent = RulesUtil.getNonParenParent(sn);
        if (parent != null) {
          final IXVariableBinding vbind = (IXVariableBinding)bind;
          IXMethodInvocation currInv = null;

          // a mutable parameter used by another method call may be modified there
          if (parent.getNodeType() == -138 && !ImmutabilityUtil.isImmutable(vbind.getType(), mdecl.getJavaProject()))
            currInv = parent.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
          else if (parent.getNodeType() == -122 && !ImmutabilityUtil.isImmutable(vbind.getType(), mdecl.getJavaProject()))
            currInv = parent.getEnclosingNode(IXASTNode.METHOD_INVOCATION);

          if (currInv != null) {
            final IXMethodBinding mbind = currInv.resolveMethodBinding();
            // A call whose binding cannot be resolved is treated as possibly modifying the
            // parameter.
            if (isNullBinding(mbind) || !mbind.equals(declBind))
              return true;
          }
        }
      }
      return false;
    }

    @SuppressWarnings("unchecked")
    private boolean isModifiedInLoop(final IXMethodInvocation xmi) {
      final IXExpression expr = xmi.getExpression();
      final IXForStatement xfs = xmi.getEnclosingNode(new int[]{IXASTNode.FOR_STATEMENT});
      // A call with no receiver, a receiver that is not a bare name, or a call outside any for
      // statement returns false.
      if (expr == null || xfs == null || expr.getNodeType() != IXASTNode.SIMPLE_NAME)
        return false;
      final String name = ((IXSimpleName)expr).getIdentifier();
      final List<? extends IXASTNode> assigns = xfs.findNodes(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT});
      String varName;
      for (final Iterator<? extends IXASTNode> iter0 = assigns.iterator(); iter0.hasNext();) {
        final IXASTNode node = iter0.next();
        if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
          final IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment)node;
          final IXExpression xe = xvdf.getInitializer();
          varName = xvdf.getName().getIdentifier();
          if (xe != null && name.equals(varName))
            return true;
        }
        else if (node.getNodeType() == IXASTNode.ASSIGNMENT) {
          final IXAssignment xa = (IXAssignment)node;
          final IXExpression lhs = xa.getLeftHandSide();
          if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
            varName = ((IXSimpleName)lhs).getIdentifier();
            if (name.equals(varName))
              return true;
          }
        }
      }
      return false;
    }

    /**
     * True when the call can only reach this declaration. That holds when the target is final,
     * static or private, or when the call has no receiver or an explicit (possibly parenthesized)
     * this. Any other receiver gives false.
     */
    private boolean isThisMethod(final IXMethodBinding mbind, final IXMethodInvocation methInv) {
      final int mods = mbind.getModifiers();
      if (XModifierUtil.isFinal(mods) || XModifierUtil.isStatic(mods) || XModifierUtil.isPrivate(mods))
        return true;

      IXExpression expr = methInv.getExpression();
      if (expr != null) {
        expr = expr.getRidOfParenthesizedExpression();
        if (expr.getNodeType() != IXASTNode.THIS_EXPRESSION)
          return false;
      }
      return true;
    }
  }

  /**
   * As the head node type, this makes RecursionChecker see only method declarations.
   */
  private static final int[] METH_DECLS = {IXASTNode.METHOD_DECLARATION};

  /**
   * Keys of the rule's stored boolean options, which build reads into the fields below.
   */
  public static final String IGNORE_COND_STMT = "IGNORE_COND_STMT";
  public static final String IGNORE_OVERRIDDEN = "IGNORE_OVERRIDDEN";
  public static final String ONLY_FIRST_STMT = "ONLY_FIRST_STMT";
  // --------------- PARAMETERS -------------------------------
  // Do we check only the calls in the first statement?
  public static final boolean ONLY_FIRST_STMT_DEFAULT = true;
  // Do we ignore the case of only being recursive based on a conditional expression?
  public static final boolean IGNORE_COND_STMT_DEFAULT = true;
  // Do we ignore the case of we don't know if it is overridden
  public static final boolean IGNORE_OVERRIDDEN_DEFAULT = true;
  // ----------------------------------------------------------
  private boolean _bIgnoreCondBool = false;
  /**
   * These flags start false and are set only in build, so build must run before the checker reads
   * them.
   */
  private boolean _bIgnoreOverridden = false;
  private boolean _bOnlyFirstStmtObj = false;

  public FLRC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    _bIgnoreCondBool = getBooleanStoreValue(IGNORE_COND_STMT);
    _bIgnoreOverridden = getBooleanStoreValue(IGNORE_OVERRIDDEN);
    _bOnlyFirstStmtObj = getBooleanStoreValue(ONLY_FIRST_STMT);

    head_node.setNodeChecker(new RecursionChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

}
