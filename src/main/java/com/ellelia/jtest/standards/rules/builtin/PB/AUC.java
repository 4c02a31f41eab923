/*
 * Reports an if, for, while or do condition, or a conditional-expression condition, that contains
 * a logical operator and evaluates to false, pointing at the code it guards. The head node is
 * matched against compilation units and runs ConstantsCollector, which passes each unit to
 * ExprEvaluateUtil.retrieveConstants. A chained node visits the five conditional constructs with
 * ConditionChecker. The checker skips some conditions outright. It then tries constant evaluation,
 * then unknown-value evaluation, and finally a look-back at an assignment just before an if
 * statement. A false result stores the reported node under UNREACH_CODE on the Node, and
 * ConditionError reads it to place one error.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.UnknownEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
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

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Reports logical conditions that always evaluate to false, making the guarded code unreachable.
 * </p>
 */
@Deprecated
public final class AUC extends JavaRule implements IJtestLogger
{
  /**
   * Attribute key under which lookBackForInit stores the derived value of the condition; check
   * reads it back after each look-back.
   */
  private static final String BOOLEAN_VALUE = "BOOLEAN_VALUE";
  /**
   * Scope index passed to getErrorMessage when the error is built.
   */
  private static final int DEFAULT_SCOPE = 1;
  /**
   * Attribute key for the AST node to report; written by setAttribute and read by ConditionError,
   * so the two must stay in step.
   */
  private static final String UNREACH_CODE = "UNREACH_CODE";
  private static final boolean IGNORE_NON_LOGICAL_EXPRESSION = true;

  public AUC(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node headNode)
  {
    // The head node covers the whole compilation unit. ConstantsCollector always returns TRUE, so
    // no unit is rejected at this level.
    headNode.setNodeChecker(COLLECTOR);

    // Checker and error display share this one Node, which lets ConditionError read the attributes
    // that ConditionChecker set on it.
    final Node<IXASTNode, IXCompilationUnit> ifNode = new Node<>(IF_NODES, AUC.this, headNode.getFilePath());
    ifNode.setNodeChecker(new ConditionChecker());
    ifNode.setErrorDisplay(new ConditionError());
    headNode.next(ifNode);
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  @Deprecated
  private static final class ConstantsCollector implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode)
    {
      // Called only for its side effect on the unit; nothing from it is inspected here.
      ExprEvaluateUtil.retrieveConstants(javanode);
      return ICheckerType.TRUE;
    }
  }

  private final class ConditionChecker implements IJavaNodeChecker, IJavaCommonTypeNames, IJtestLogger
  {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode)
    {
      // Null when the node is none of the five constructs or its condition has no logical
      // operator. For example, `if (x > 0)` is skipped here, while `if (a && b)` goes on.
      final IXExpression conditionalExpr = getConditionalExpression(javanode);
      if (conditionalExpr == null)
        return ICheckerType.DONT_CARE;

      // Every infix expression inside the condition, nested ones included, is scanned. If either
      // operand is a simple name bound to a blank final variable, the whole condition is skipped.
      // A parse or big-file failure during that test is logged and also skips it.
      final Collection<IXASTNode> infixExprs = getNodes(INFIX_EXPRS, null, conditionalExpr);

      for (final IXASTNode expression : infixExprs)
      {
        IXBinding bind;
        final IXInfixExpression infixExpr = (IXInfixExpression) expression;
        final IXExpression lhs = infixExpr.getLeftOperand();
        if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) // simple name
        {
          bind = ((IXSimpleName) lhs).resolveBinding();
          if (bind instanceof IXVariableBinding)
          {
            final IXVariableBinding varBind = (IXVariableBinding) bind;
            try
            {
              if (XDomUtil.isBlankFinal(varBind))
                return ICheckerType.DONT_CARE;
            }
            catch (final ParseException | BigFileException ex)
            {
              warn(ex);
              return ICheckerType.DONT_CARE;
            }
          }
        }

        // Same blank-final test for the right operand, with the same early DONT_CARE.
        final IXExpression rhs = infixExpr.getRightOperand();
        if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME) // simple name
        {
          bind = ((IXSimpleName) rhs).resolveBinding();
          if (bind instanceof IXVariableBinding)
          {
            final IXVariableBinding varBind = (IXVariableBinding) bind;
            try
            {
              if (XDomUtil.isBlankFinal(varBind))
                return ICheckerType.DONT_CARE;
            }
            catch (final ParseException | BigFileException ex)
            {
              warn(ex);
              return ICheckerType.DONT_CARE;
            }
          }
        }
      }

      // Zero or one method invocation anywhere in the condition is tolerated; two or more end the
      // check.
      final Collection<IXASTNode> methCalls = getNodes(METH_INVS, null, conditionalExpr);
      if (methCalls.size() > 1)
        return ICheckerType.DONT_CARE;

      try
      {
        // The initial false is always overwritten by evaluateBoolean before it is read.
        boolean constantValue = false;

        // A condition whose type binding is a null binding is not evaluated at all.
        if (isNullBinding(conditionalExpr.resolveTypeBinding()))
          return ICheckerType.DONT_CARE;

        // A resolved true returns DONT_CARE and a resolved false is reported. A VariableException
        // leads to the look-back, and a ValueCannotBeResolvedException leads to the unknown-value
        // evaluation.
        constantValue = ExprEvaluateUtil.evaluateBoolean(conditionalExpr);
        if (!constantValue)
        {
          setAttribute(node, javanode);
          return ICheckerType.TRUE;
        }
        return ICheckerType.DONT_CARE;
      }
      catch (final VariableException e)
      {
        // The CType returned by lookBackForInit is not used. The outcome comes from the
        // BOOLEAN_VALUE attribute, which stays absent when no assignment pattern matched.
        lookBackForInit(node, // node of Component
            javanode, // node of AST
            conditionalExpr); // expression of condition
        final Boolean value = (Boolean) node.getAttribute(BOOLEAN_VALUE);
        if ((value != null) && Boolean.FALSE.equals(value))
        {
          setAttribute(node, javanode);
          return ICheckerType.TRUE;
        }

        return ICheckerType.DONT_CARE;
      }
      catch (final ValueCannotBeResolvedException e)
      {
        Object unknownResult;
        try
        {
          // Second attempt that tolerates unknown values. Its result is an Object and may be
          // something other than a Boolean.
          unknownResult = UnknownEvaluateUtil.evaluateBoolean(conditionalExpr);
        }
        catch (final ValueCannotBeResolvedException ee)
        {
          // When even the unknown-value evaluation fails, the same assignment look-back decides.
          lookBackForInit(node, // node of Component
              javanode, // node of AST
              conditionalExpr); // expression of condition
          final Boolean value = (Boolean) node.getAttribute(BOOLEAN_VALUE);
          if ((value != null) && Boolean.FALSE.equals(value))
          {
            setAttribute(node, javanode);
            return ICheckerType.TRUE;
          }

          return ICheckerType.DONT_CARE;
        }
        boolean bConstantValue = false;
        // A Boolean result is treated like a constant one: false is reported and true is ignored.
        // Any other kind of result goes to the look-back below.
        if (unknownResult instanceof Boolean)
        {
          bConstantValue = ((Boolean) unknownResult).booleanValue();
          if (!bConstantValue)
          {
            setAttribute(node, javanode);
            return ICheckerType.TRUE;
          }
          else
            return ICheckerType.DONT_CARE;
        }
        else
        {
          lookBackForInit(node, // node of Component
              javanode, // node of AST
              conditionalExpr); // expression of condition
          final Boolean value = (Boolean) node.getAttribute(BOOLEAN_VALUE);
          if ((value != null) && Boolean.FALSE.equals(value))
          {
            setAttribute(node, javanode);
            return ICheckerType.TRUE;
          }

          return ICheckerType.DONT_CARE;
        }
      }
    }

    /**
     * Returns false only for a variable binding whose declared type is primitive boolean or
     * java.lang.Boolean. For example, an int local yields true, so the look-back gives up on it.
     */
    private boolean dontCare(final IXBinding bind)
    {
      if (bind.getKind() != IXBinding.VARIABLE) // variable binding
        return true;

      final IXVariableBinding varBind = (IXVariableBinding) bind;
      final String qualName = varBind.getType().getQualifiedName();
      if (!JAVA_LANG_BOOLEAN.equals(qualName) && !PRIMITIVE_BOOLEAN.equals(qualName))
        return true;

      return false;
    }

    /**
     * Returns IXAssignment associated with the given node.
     * 
     * @param node Asumed wildcard node.
     */
    private IXAssignment getAssignment(IXASTNode node)
    {
      // Takes the node just before the if statement, which must have the one node type tested
      // below. From the AST node before that, it climbs parents to the nearest ASSIGNMENT,
      // returning null if none is found.
      if (node == null)
        return null;

      if (node.getNodeType() != -107) // wildcard pattern
        return null;

      node = node.getPreviousASTNode();
      if (node == null)
        return null;

      IXASTNode parent = node.getParent();

      while (parent != null)
      {
        if (parent.getNodeType() == IXASTNode.ASSIGNMENT) // assignment
          return (IXAssignment) parent;

        parent = parent.getParent();
      }

      return null;
    }

    /**
     * Returns the condition of the given if, for, while or do statement or conditional expression,
     * provided that it contains a logical operator.
     * 
     * @param node A IXIfStatement, IXForStatement, IXWhileStatement, IXDoStatement or IXConditionalExpression node.
     */
    private IXExpression getConditionalExpression(final IXASTNode node)
    {
      // A for statement without a condition gives a null expression, and hasLogicalOperator(null)
      // is false, so the method returns null for it.
      IXExpression expr = null;
      if (node.getNodeType() == IXASTNode.IF_STATEMENT)
        expr = ((IXIfStatement) node).getExpression();
      else if (node.getNodeType() == IXASTNode.FOR_STATEMENT)
        expr = ((IXForStatement) node).getExpression();
      else if (node.getNodeType() == IXASTNode.WHILE_STATEMENT)
        expr = ((IXWhileStatement) node).getExpression();
      else if (node.getNodeType() == IXASTNode.DO_STATEMENT)
        expr = ((IXDoStatement) node).getExpression();
      else if (node.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION)
        expr = ((IXConditionalExpression) node).getExpression();
      else
        return null;

      if (!hasLogicalOperator(expr))
        return null;

      return expr;
    }

    /**
     * Recurses through parentheses, prefix and postfix operands, and both infix operands. && and
     * || always count, while & and | count only when the left operand's type name is boolean. For
     * example, `!(a || b)` is true, and `x & 1` with ints is false. Other node kinds are not
     * entered, so a method-call argument like `foo(a && b)` yields false.
     */
    private boolean hasLogicalOperator(IXExpression expr)
    {
      if (expr == null)
        return false;

      expr = expr.getRidOfParenthesizedExpression();
      if (expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) // prefix expression
      {
        if (hasLogicalOperator(((IXPrefixExpression) expr).getOperand()))
          return true;
      }
      else if (expr.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) // postfix expression
      {
        if (hasLogicalOperator(((IXPostfixExpression) expr).getOperand()))
          return true;
      }
      else if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) // infix expression
      {
        final IXInfixExpression infixExpr = (IXInfixExpression) expr;
        final IXInfixExpression.Operator oper = infixExpr.getOperator();
        if (oper != null)
        {
          if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(oper) || IXInfixExpression.Operator.CONDITIONAL_OR.equals(oper))
            return true;

          if ((IXInfixExpression.Operator.AND.equals(oper) || IXInfixExpression.Operator.OR.equals(oper)) && IJavaCommonTypeNames.PRIMITIVE_BOOLEAN.equals(infixExpr.getLeftOperand().resolveTypeBinding().getName()))
            return true;
        }
        if (hasLogicalOperator(((IXInfixExpression) expr).getLeftOperand()))
          return true;
        if (hasLogicalOperator(((IXInfixExpression) expr).getRightOperand()))
          return true;
      }
      return false;
    }

    /**
     * 
     * @param node Node of component.
     * @param javanode It is AST node. Only IfStatement nodes are examined.
     * @param condExpr IXExpression of condition for both first use case pattern and second use case.
     * @return TRUE when the value of the condition was derived from the preceding assignment, otherwise DONT_CARE.
     */
    private CheckType.CType lookBackForInit(final Node node, final IXASTNode javanode, IXExpression condExpr)
    {
      // Only if statements are handled. A bare `bl` becomes `bl == true`, `!bl` becomes `bl !=
      // true`, and a name/literal infix goes through matchPattern. The statement right before the
      // if must be a `name = literal` assignment to the same binding. For example, `flag = false;
      // if (flag)` compares false with true under EQUALS and stores FALSE.
      CondExprInfo exprInfo = null;
      if (javanode.getNodeType() != IXASTNode.IF_STATEMENT) // So far, we consider:[if (bl)] pattern only.
        return ICheckerType.DONT_CARE;
      condExpr = condExpr.getRidOfParenthesizedExpression();
      if (condExpr.getNodeType() == IXASTNode.SIMPLE_NAME) // simple name, e.g. if (bl)
      {
        final IXSimpleName sn = (IXSimpleName) condExpr;
        final IXBinding bind1 = sn.resolveBinding();
        if (dontCare(bind1))
          return ICheckerType.DONT_CARE;
        exprInfo = new CondExprInfo(true, (IXSimpleName) condExpr, IXInfixExpression.Operator.EQUALS, true);
      }
      else if (condExpr.getNodeType() == IXASTNode.INFIX_EXPRESSION) // infix expression
      {
        final IXInfixExpression infixExpr = (IXInfixExpression) condExpr;
        exprInfo = matchPattern(infixExpr);
        if (!exprInfo._match)
          return ICheckerType.DONT_CARE;
      }
      else if (condExpr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) // prefix expression
      {
        final IXPrefixExpression prefixExpr = (IXPrefixExpression) condExpr;
        if (!IXPrefixExpression.Operator.NOT.equals(prefixExpr.getOperator()))
          return ICheckerType.DONT_CARE;
        IXExpression operand = prefixExpr.getOperand();
        operand = operand.getRidOfParenthesizedExpression();
        if (operand.getNodeType() != IXASTNode.SIMPLE_NAME)
          return ICheckerType.DONT_CARE;
        final IXSimpleName sn = (IXSimpleName) operand;
        final IXBinding bind1 = sn.resolveBinding();
        if (dontCare(bind1))
          return ICheckerType.DONT_CARE;
        exprInfo = new CondExprInfo(true, sn, IXInfixExpression.Operator.NOT_EQUALS, true);
      }
      else
        throw new IllegalStateException("Unexpected node type: " + condExpr.getNodeType());

      final IXInfixExpression.Operator oper = exprInfo._oper;
      IXBinding bind1 = exprInfo._var.resolveBinding();
      final IXASTNode prevNode = javanode.getPreviousNonWhitespaceAndCommentNode();
      final IXAssignment assign = getAssignment(prevNode);
      if (assign == null)
        return ICheckerType.DONT_CARE;

      final VarValue varValue = parseVarValue(assign);
      if (!varValue.valid)
        return ICheckerType.DONT_CARE;

      final IXBinding bind2 = varValue.name.resolveBinding();
      // Bindings are compared by identity, so the assignment must target the very variable named
      // in the condition.
      if (bind1 == bind2)
      {
        Boolean exprValue = Boolean.FALSE;

        // The condition is stored under ERROR once the bindings match, even when the operator then
        // turns out to be unsupported.
        node.setAttribute("ERROR", condExpr);
        if (IXInfixExpression.Operator.EQUALS.equals(oper))
        {
          // Example: `b = true; if (b == false)` gives true versus false, so exprValue is FALSE.
          if (varValue.value == exprInfo._constValue)//equal
            exprValue = Boolean.TRUE;
          else
            //not equal
            exprValue = Boolean.FALSE;
        }
        else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper))
        {
          if (varValue.value != exprInfo._constValue)//not equal
            exprValue = Boolean.TRUE;
          else
            //equal
            exprValue = Boolean.FALSE;
        }
        else if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(oper) || IXInfixExpression.Operator.AND.equals(oper))
          exprValue = Boolean.valueOf(varValue.value && exprInfo._constValue);
        else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(oper) || IXInfixExpression.Operator.OR.equals(oper))
          exprValue = Boolean.valueOf(varValue.value || exprInfo._constValue);
        else
          return ICheckerType.DONT_CARE;
        // Stored only when the operator was one of the six handled. Other operators, such as ^,
        // return DONT_CARE before this line, with no value stored.
        node.setAttribute(BOOLEAN_VALUE, exprValue);
        return ICheckerType.TRUE;
      }
      else
        return ICheckerType.DONT_CARE;
    }

    @Deprecated
    private class CondExprInfo
    {
      IXSimpleName _var;

      IXInfixExpression.Operator _oper;

      final boolean _match;

      /**
       * A boolean value associated with an expression of condition.
       */
      boolean _constValue;

      CondExprInfo(final boolean m)
      {
        _match = m;
      }

      CondExprInfo(final boolean m, final IXSimpleName sn, final IXInfixExpression.Operator oper, final boolean cv)
      {
        _var = sn;
        _oper = oper;
        _match = m;
        _constValue = cv;
      }

    }

    /**
     * Accepts only `name op literal` or `literal op name` after stripping parentheses, and keeps
     * the infix operator as is. For example, `bl == false` yields (bl, EQUALS, false), while `a &&
     * b` yields no match.
     */
    private CondExprInfo matchPattern(final IXInfixExpression infixExpr)
    {
      final IXExpression lhs = infixExpr.getLeftOperand().getRidOfParenthesizedExpression();
      final IXExpression rhs = infixExpr.getRightOperand().getRidOfParenthesizedExpression();
      final IXInfixExpression.Operator oper = infixExpr.getOperator();

      IXSimpleName sn;
      boolean constValue;

      if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) // simple name
      {
        if (rhs.getNodeType() == IXASTNode.BOOLEAN_LITERAL) // boolean literal
        {
          sn = (IXSimpleName) lhs;
          constValue = ((IXBooleanLiteral) rhs).booleanValue();
          return new CondExprInfo(true, sn, oper, constValue);
        }
      }
      else
        // lhs is not a simple name
        if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME)
        {
          if (lhs.getNodeType() == IXASTNode.BOOLEAN_LITERAL)
          {
            sn = (IXSimpleName) rhs;
            constValue = ((IXBooleanLiteral) lhs).booleanValue();
            return new CondExprInfo(true, sn, oper, constValue);
          }
        }

      return new CondExprInfo(false);
    }

    /**
     * Valid only when, after stripping parentheses, the right side is a boolean literal and the
     * left side is a simple name. For example, `done = true` is valid, while `done = other` or
     * `arr[0] = true` is not.
     */
    private VarValue parseVarValue(final IXAssignment assign)
    {
      final IXExpression rhs = assign.getRightHandSide().getRidOfParenthesizedExpression();
      if (rhs.getNodeType() == IXASTNode.BOOLEAN_LITERAL) // boolean literal
      {
        final IXExpression lhs = assign.getLeftHandSide().getRidOfParenthesizedExpression();
        final boolean boolValue = ((IXBooleanLiteral) rhs).booleanValue();
        if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) // simple name
          return new VarValue(true, (IXSimpleName) lhs, boolValue);
      }
      return new VarValue(false);
    }

    /**
     * Result of parseVarValue; name and value are meaningful only when valid is true.
     */
    private class VarValue
    {
      IXSimpleName name;
      boolean value;
      final boolean valid;

      VarValue(final boolean v)
      {
        valid = v;
      }

      VarValue(final boolean v, final IXSimpleName sn, final boolean cv)
      {
        name = sn;
        value = cv;
        valid = v;
      }
    }

    private void setAttribute(final Node node, final IXASTNode javanode)
    {
      // Marks the then branch or the loop body as the unreachable part. For do statements and
      // conditional expressions the condition itself is marked.
      if (javanode.getNodeType() == IXASTNode.IF_STATEMENT)
        node.setAttribute(UNREACH_CODE, ((IXIfStatement) javanode).getThenStatement());
      else if (javanode.getNodeType() == IXASTNode.FOR_STATEMENT)
        node.setAttribute(UNREACH_CODE, ((IXForStatement) javanode).getBody());
      else if (javanode.getNodeType() == IXASTNode.WHILE_STATEMENT)
        node.setAttribute(UNREACH_CODE, ((IXWhileStatement) javanode).getBody());
      else if (javanode.getNodeType() == IXASTNode.DO_STATEMENT)
        node.setAttribute(UNREACH_CODE, ((IXDoStatement) javanode).getExpression());
      else if (javanode.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION)
        node.setAttribute(UNREACH_CODE, ((IXConditionalExpression) javanode).getExpression());
    }

  }

  @Deprecated
  private final class ConditionError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
    {
      // Reads the node stored by setAttribute and reports exactly one error at its position.
      final IXASTNode expr = (IXASTNode) node.getAttribute(UNREACH_CODE);
      final JtestError error = new JtestError(getPosition(expr), getErrorMessage(DEFAULT_SCOPE));
      return toJtestErrorArray(error);
    }
  }

  // compilation unit
  private static final int[] NODE_TYPES = new int[]{IXASTNode.COMPILATION_UNIT};

  private final ConstantsCollector COLLECTOR = new ConstantsCollector();

  // if, for, while, do statements and conditional expressions
  private static final int[] IF_NODES = new int[]{
    IXASTNode.IF_STATEMENT, IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.CONDITIONAL_EXPRESSION
  };

  // infix expressions
  private static final int[] INFIX_EXPRS = new int[]{IXASTNode.INFIX_EXPRESSION};
  // method invocations
  private static final int[] METH_INVS = new int[]{IXASTNode.METHOD_INVOCATION};
}
