/*
 * Flags a likely mix-up in short-circuit conditions. The left operand of && may test `v != null`,
 * or the left operand of || may test `v == null`. A member access in the right operand through a
 * different variable of exactly the same type as v is then reported, naming both variables. The
 * rule registers only on infix expressions and sets no node checker, so DereferenceError.getErrors
 * does the whole analysis for each expression. It reports nothing when the right operand uses the
 * checked variable, or when the outermost enclosing infix expression already compares the
 * dereferenced variable to null.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports dereferences of a same-typed variable in the right operand of a
 * && or || expression whose left operand compares another variable to null.
 */
public class NCMD extends JavaRule
{
    public NCMD(final JtestRuleTemplate ruleTemplate){
        super(ruleTemplate);
    }
    
    /**
     * Only an error display is set, so getErrors alone decides whether an infix expression yields
     * errors; it returns null to report nothing.
     */
    protected void build(final Node head_node) {
        head_node.setErrorDisplay(new DereferenceError());
    }

    protected int[] getHeadNodeTypes() {
        // infix expressions
        return new int[] { IXASTNode.INFIX_EXPRESSION };
    }

    /**
     * Holds no state; each call works only from the infix node in javanodes.get(0), and it uses
     * NCMD.this for positions and messages.
     */
    private final class DereferenceError implements IJavaErrorDisplay {

        public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
        {
            final IXInfixExpression infixExpr = (IXInfixExpression)javanodes.get(0);
            // isAnd selects the null test the left operand must hold: != for && and == for ||. In
            // both cases the right operand runs only when the variable is non-null.
            boolean isAnd = false;
            
            // 验证是不是短路的操作符
            if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(infixExpr.getOperator()))
            {
                isAnd = true;
            }
            else if (!IXInfixExpression.Operator.CONDITIONAL_OR.equals(infixExpr.getOperator()))
            {
                // Any other operator, such as + or ==, is not short-circuiting, so the expression
                // is ignored.
                return null;
            }
            
            final IXExpression lhs = RulesUtil.findExpression(infixExpr.getLeftOperand());
            final IXExpression rhs = RulesUtil.findExpression(infixExpr.getRightOperand());
            // Stays null when the left operand is not itself an infix expression, e.g. `flag &&
            // b.x()`.
            IXVariableBinding varComparedToNull = null;
            
            if (lhs.getNodeType() == IXASTNode.INFIX_EXPRESSION)
            {
                if (isAnd)
                {
                    // For `a != null && ...` this gives a's binding; the operator argument is the
                    // comparison the left operand must use.
                    varComparedToNull = RulesUtil.getVariableComparedToNull((IXInfixExpression)lhs,
                            IXInfixExpression.Operator.NOT_EQUALS);
                }
                else
                {
                    varComparedToNull = RulesUtil.getVariableComparedToNull((IXInfixExpression)lhs,
                            IXInfixExpression.Operator.EQUALS);
                }
            }
            
            // Without a variable compared to null in the expected direction, there is nothing to
            // pair a dereference with.
            if (isNullBinding(varComparedToNull))
            {
                return null;
            }
            
            // 在右边的表达式中找到所有方法调用、限定名和字段访问
            final List<IXASTNode> derefs = rhs.findNodes(new int[] { IXASTNode.METHOD_INVOCATION, IXASTNode.QUALIFIED_NAME, IXASTNode.FIELD_ACCESS });

            // 右边的表达式已引用该变量时不报告
            if (isReferenced(rhs, varComparedToNull))
            {
                // If any simple name in the right operand resolves to the checked variable,
                // nothing is reported, e.g. `a != null && a.size() > 0`.
                return null;
            }

            // drefed holds the binding resolved from the current argument or receiver; it is
            // reassigned on each hit and read only within the same iteration.
            IXBinding drefed = null;
            final List<JtestError> errors = new ArrayList<>();
            
            // 验证每个节点
            for (int i = 0; i < derefs.size(); i++)
            {
                final IXASTNode currNode = derefs.get(i);
                final int nodeType = currNode.getNodeType();
                IXExpression expr = null;
                
                if (nodeType == IXASTNode.METHOD_INVOCATION)
                {
                    // For a call, the receiver is the candidate. Before that, the arguments are
                    // scanned, and a name argument bound to the checked variable ends the whole
                    // check with no errors.
                    expr = RulesUtil.findExpression(((IXMethodInvocation)currNode).getExpression());
                    final List<IXExpression> args = ((IXMethodInvocation)currNode).arguments();
                    for (int j = 0; j < args.size(); j++)
                    {
                        final IXExpression arg = args.get(j);
                        if (arg instanceof IXName)
                        {
                            drefed = ((IXName)arg).resolveBinding();
                            if (!isNullBinding(drefed) && drefed.equals(varComparedToNull)) {
                                return null;
                            }
                        }
                    }
                }
                else if (nodeType == IXASTNode.QUALIFIED_NAME)
                {
                    final IXQualifiedName qn = (IXQualifiedName)currNode;
                    // For `b.length`, the qualifier b is the receiver.
                    expr = qn.getQualifier();
                }
                else if (nodeType == IXASTNode.FIELD_ACCESS)
                {
                    final IXFieldAccess fa = (IXFieldAccess)currNode;
                    // For a field access such as `getB().x`, the receiver is the expression before
                    // the dot; only a name receiver can be reported below.
                    expr = RulesUtil.findExpression(fa.getExpression());
                }
                
                // A receiver such as `getB()` is not an IXName and is skipped.
                if (expr instanceof IXName)
                {
                    drefed = ((IXName)expr).resolveBinding();
                    // The candidate must be a binding of kind VARIABLE, cast here to a variable,
                    // and its type must equal the checked variable's type exactly. A receiver of
                    // any other type is never reported.
                    if (!isNullBinding(drefed) && drefed.getKind() == IXBinding.VARIABLE &&
                            varComparedToNull.getType().equals(((IXVariableBinding)drefed).getType()))
                    {
                        // Example: in `b != null && (a != null && b.x())`, where a and b are both
                        // of type Foo, the outer condition already compares b to null. The method
                        // then returns null at once and drops errors already gathered for earlier
                        // dereferences. Without that outer test, b is reported.
                        if (!this.hasEarlierRef(infixExpr, drefed)) {
                            // Message 1 gets the dereferenced name first and the checked name
                            // second; the position is the receiver expression's, not the whole
                            // call's.
                            final JtestError err = new JtestError(NCMD.this.getPosition(expr),
                                    NCMD.this.getErrorMessage(1, drefed.getName(), varComparedToNull.getName()));
                            errors.add(err);
                        } else {
                            return null;
                        }
                    }
                }
            }
            // The list may be empty when no receiver qualified.
            return toJtestErrorArray(errors);
        }
        
        /**
         * Adds second's binding only when first is the null literal. Called both ways round, so `x
         * == null` and `null == x` both count; unresolved names are skipped.
         */
        private void addNullCheck(final List<IXBinding> checks, IXExpression first, IXExpression second)
        {
            // first is the null literal
            if (first.getNodeType() == IXASTNode.NULL_LITERAL)
            {
                if (second instanceof IXName)
                {
                    final IXName name = (IXName)second;
                    final IXBinding binding = name.resolveBinding();
                    if (!isNullBinding(binding))
                    {
                        checks.add(binding);
                    }
                }
            }
        }

        /**
         * Collects every variable compared to null with == or != among the infix nodes findNodes
         * returns; unlike getErrors, the direction of the comparison does not matter here.
         */
        private List<IXBinding> getNullChecks(final IXInfixExpression infix)
        {
            final List<IXBinding> checks = new ArrayList<>();
            final List<IXInfixExpression> infixes = infix.findNodes(new int[] { IXASTNode.INFIX_EXPRESSION });
            for (final IXInfixExpression infix0 : infixes)
            {
                final IXInfixExpression.Operator operator = infix0.getOperator();
                if (IXInfixExpression.Operator.EQUALS.equals(operator) || IXInfixExpression.Operator.NOT_EQUALS.equals(operator))  {
                    IXExpression lhs = RulesUtil.findExpression(infix0.getLeftOperand());
                    IXExpression rhs = RulesUtil.findExpression(infix0.getRightOperand());
                    
                    this.addNullCheck(checks, lhs, rhs);
                    this.addNullCheck(checks, rhs, lhs);
                }
            }
            return checks;
        }

        /**
         * Recurses through enclosing infix expressions until none is found and returns the
         * outermost, e.g. the `c || ...` node when `a != null && b.x()` sits inside `c || (...)`.
         */
        private IXInfixExpression getParentInfix(final IXInfixExpression infix)
        {
            final IXInfixExpression parent = infix.getEnclosingNode(new int[] { IXASTNode.INFIX_EXPRESSION });
            if (parent != null)
            {
                return this.getParentInfix(parent);
            }
            return infix;
        }
        
        /*
         * 在最外层的中缀表达式中查找对该变量的空值检查
         */
        private boolean hasEarlierRef(final IXInfixExpression infix, final IXBinding binding)
        {
            // A null comparison of binding anywhere in the outermost expression counts, whatever
            // its position relative to the dereference.
            final IXInfixExpression parent = this.getParentInfix(infix);
            final List<IXBinding> nullChecks = this.getNullChecks(parent);
            for (final IXBinding nullCheck :  nullChecks)
            {
                if (nullCheck.equals(binding))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * True when any simple name in rhs resolves to a binding equal to variable; names that do
         * not resolve are ignored.
         */
        private boolean isReferenced(final IXExpression rhs, final IXVariableBinding variable)
        {
            final List<IXSimpleName> simpleNames = rhs.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
            for (final IXSimpleName simpleName : simpleNames)
            {
                // 进行对比变量
                final IXBinding bound = simpleName.resolveBinding();
                if (!isNullBinding(bound) && bound.equals(variable))
                {
                    return true;
                }
            }
            return false;            
        }
    }
}
