/*
 * Flags `for` loops whose bound looks off by one against a zero-based size. The checker first
 * collects the variables that the loop's updaters raise by one. It then splits the condition into
 * the loop-variable side, the compared side, and whether the operator is inclusive (`<=` or `>=`),
 * and the loop variable must be among the raised ones. The compared side is resolved through its
 * last assignment before the condition and through an `x - 1` form. A report is made when
 * inclusiveness and the presence of `- 1` disagree and the base value is an array `length`, a
 * `String` `length()` or a `Collection` or `Map` `size()`.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * (AOBO) Avoid off-by-one errors such as: "for (int i=len; i<=len; i++) {"
 *  public static final void main(String[] args) {
      int len = args.length;
      // BAD: index past the last element
      for (int i=len; i<=len; i++) {
          Assert.failure("Sample class invoked incorrectly");
      }
      // the correct loop termination condition is i<len
  }
 */
public class AOBO extends JavaRule implements IJtestLogger {

    /**
     * Only `for` statements are visited; `getHeadNodeTypes` hands this array to the framework.
     */
    private static final int[] HEAD_NODES = new int[] {IXASTNode.FOR_STATEMENT};

    /**
     * Used both for the array `length` field and for the `String` `length()` method name.
     */
    private static final String LENGTH = "length"; // NON-NLS-1

    private static final String SIZE = "size"; // NON-NLS-1

    /**
     * A zero-argument `size()` whose receiver type has this interface in its hierarchy counts as a
     * zero-based size.
     */
    private static final String JAVA_UTIL_COLLECTION = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;

    /**
     * Matched the same way as `JAVA_UTIL_COLLECTION`, against erased qualified names.
     */
    private static final String JAVA_UTIL_MAP = "java.util.Map"; // NON-NLS-1

    public AOBO( final JtestRuleTemplate ruleTemplate ) {
        super(ruleTemplate);
    }

    /* (non-Javadoc)
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    @Override
    protected void build( final Node head_node ) {
        // The checker stores at most one error per loop, located on the comparison operator.
        head_node.setNodeChecker(new OffByOneChecker());
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    /**
     * Holds the condition after normalising its direction, so that `checkLoop` treats `i < n` and
     * `n > i` the same way.
     */
    private static class LoopConditionData {

        /**
         * The operand expected to be the loop variable: the left of `<` and `<=`, the right of `>`
         * and `>=`.
         */
        IXExpression _updater;

        IXExpression _comparedValue;

        IXOperator _operator;

        /**
         * True for the inclusive operators `<=` and `>=`, whose bound should be one less than a
         * size, as in `i <= a.length - 1`.
         */
        boolean _expectMinusOne;

        LoopConditionData( final IXExpression updater, final IXExpression comparedValue,
                final IXOperator operator, final boolean expectMinusOne ) {
            _updater = updater;
            _comparedValue = comparedValue;
            _operator = operator;
            _expectMinusOne = expectMinusOne;
        }

    }

    private final class OffByOneChecker implements IJavaNodeChecker, IJtestLogger {

        @Override
        public CheckType.CType check( final Node node, final IXASTNode javanode ) {
            // The cast holds because `HEAD_NODES` limits visited nodes to `for` statements.
            IXForStatement forStmt = (IXForStatement)javanode;
            List<IXExpression> updaters = forStmt.updaters();
            // Loops with no increment by one in their updaters, such as `i--` or `i += 2`, are
            // never judged.
            Set<IXVariableBinding> updaterBinds = getIncrementedBindings(updaters);
            if ( updaterBinds.isEmpty() )
                return ICheckerType.FALSE;

            LoopConditionData conditionData = getLoopConditionData(forStmt);
            if ( conditionData == null )
                return ICheckerType.FALSE;

            IXVariableBinding varBind = RulesUtil.getVariableBinding(conditionData._updater);
            // The condition must test a variable the updaters increment, so `for (i = 0; j < n;
            // i++)` is skipped.
            if ( isNullBinding(varBind) || !updaterBinds.contains(varBind) )
                return ICheckerType.FALSE;

            JtestError error = checkLoop(forStmt, conditionData);
            if ( error != null ) {
                node.setAttribute("ERROR", error); //NON-NLS-1//NON-NLS-1
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        /**
         * Reports the mismatch cases and returns null otherwise. `i <= a.length` is flagged
         * (inclusive, no `- 1`). `i < a.length - 1` is flagged (exclusive, with `- 1`) unless the
         * body uses `i + 1`. `i < a.length` and `i <= a.length - 1` pass.
         */
        private JtestError checkLoop( final IXForStatement forStmt, final LoopConditionData conditionData ) {
            IXOperator operator = conditionData._operator;
            // The operator's position is the cut-off for which earlier assignments count; without
            // it, no reference point exists and the loop is not judged.
            int posRef = operator.getStartPosition();
            if ( posRef == -1 )
                return null;

            IXExpression comparedValue = RulesUtil.findExpression(conditionData._comparedValue);
            if ( comparedValue == null )
                return null;

            // if compared value is a variable, use its last assigned value
            if ( comparedValue.getNodeType() == IXASTNode.SIMPLE_NAME ) {
                IXSimpleName simpName = (IXSimpleName)comparedValue;
                // For example, with `int len = args.length;` before the loop, `len` becomes
                // `args.length`; a variable with no value found ends the check without an error.
                comparedValue = getAssignedValue(simpName, posRef);
                if ( comparedValue == null )
                    return null;
            }

            boolean isMinusOne = false;
            // if compared value is an operator -
            if ( comparedValue.getNodeType() == IXASTNode.INFIX_EXPRESSION ) {
                IXInfixExpression infixExpr = (IXInfixExpression)comparedValue;
                // Only exactly `x - 1` continues; any other infix such as `a + b` or `x - 2`
                // leaves the loop unjudged.
                comparedValue = getDecrementedValue(infixExpr);
                if ( comparedValue == null )
                    return null;

                // With a bound like `n - 1`, a body that uses `i + 1` (as in `a[i + 1]`) makes the
                // shorter bound deliberate.
                if ( loopUsesLastIndex(forStmt, conditionData._updater) )
                    return null;
                isMinusOne = true;
            }
            boolean expectMinusOne = conditionData._expectMinusOne;
            // True when exactly one of the two flags is set, i.e. an inclusive operator without `-
            // 1` or an exclusive one with it.
            if ( (expectMinusOne && !isMinusOne) || (!expectMinusOne && isMinusOne) ) {
                // if compared value is a SIZE or LENGTH value
                if ( isZeroBasedValue(comparedValue, posRef) ) {
                    // Worked case: `for (int i=len; i<=len; i++)` with `len = args.length` gives
                    // expectMinusOne true, isMinusOne false, and `args.length` is an array length,
                    // so this error is built.
                    JtestError error = new JtestError(getPosition(operator), getErrorMessage(1));
                    return error;
                }
            }
            return null;
        }

        /**
         * Maps a name to the expression it last received before `posRef`. It returns null when the
         * binding is unresolved, when the declaration cannot be obtained (parse and big-file
         * errors are logged), or when no value is found.
         */
        private IXExpression getAssignedValue( final IXSimpleName simpName, final int posRef ) {
            IXVariableBinding varBind = RulesUtil.getVariableBinding(simpName);
            if ( !isNullBinding(varBind) ) {
                IXVariableDeclaration varDecl = null;
                try {
                    varDecl = varBind.getVariableDeclaration();
                } catch (ParseException e) {
                    error(e);
                } catch (BigFileException e) {
                    error(e);
                }
                if ( varDecl != null ) {
                    return getLastAssigned(varDecl, varBind, posRef);
                }
            }
            return null;
        }

        /**
         * Recognises `i = i + 1` and `i = 1 + i`. It returns the operand only when that operand is
         * the same variable as the left-hand side, so `j = i + 1` gives null.
         */
        private IXExpression getAssignPlusOne( final IXAssignment assign ) {
            IXExpression rhs = assign.getRightHandSide();
            rhs = RulesUtil.findExpression(rhs);
            if ( rhs == null )
                return null;

            if ( rhs.getNodeType() == IXASTNode.INFIX_EXPRESSION ) {
                IXInfixExpression infixExpr = (IXInfixExpression)rhs;
                IXExpression plusOne = getPlusOne(infixExpr);
                if ( plusOne != null ) {
                    IXVariableBinding plusOneBind = RulesUtil.getVariableBinding(plusOne);
                    IXExpression lhs = assign.getLeftHandSide();
                    IXVariableBinding lhsBind = RulesUtil.getVariableBinding(lhs);
                    if ( !isNullBinding(plusOneBind) && !isNullBinding(lhsBind)
                            && plusOneBind.equals(lhsBind) )
                        return plusOne;
                }
            }
            return null;
        }

        /**
         * Returns `x` for exactly `x - 1`, with a right operand that evaluates to one and no
         * extended operands such as `x - 1 - 1`; `1 - x` is not accepted.
         */
        private IXExpression getDecrementedValue( final IXInfixExpression infixExpr ) {
            if ( infixExpr.hasExtendedOperands() )
                return null;
            IXInfixExpression.Operator op = infixExpr.getOperator();
            if ( op != null && IXInfixExpression.Operator.MINUS.equals(op) ) {
                IXExpression rhs = infixExpr.getRightOperand();
                rhs = RulesUtil.findExpression(rhs);
                if ( isOne(rhs) ) {
                    IXExpression lhs = infixExpr.getLeftOperand();
                    lhs = RulesUtil.findExpression(lhs);
                    return lhs;
                }
            }
            return null;
        }

        /**
         * Gathers variables raised by one: `++x` and `x++`, `x = x + 1`, and a bare `x + 1` infix.
         * Used both on the loop updaters and on the body in `loopUsesLastIndex`. Operands whose
         * binding cannot be resolved are left out.
         */
        private Set<IXVariableBinding> getIncrementedBindings( final List exprs ) {
            Set<IXVariableBinding> incrementedBinds = new HashSet<IXVariableBinding>();
            for( Iterator iter = exprs.iterator(); iter.hasNext(); ) {
                IXExpression expr = (IXExpression)iter.next();
                IXExpression operand = null;
                IXOperator operator = null;

                int nodeType = expr.getNodeType();
                if ( nodeType == IXASTNode.ASSIGNMENT ) {
                    IXAssignment assign = (IXAssignment)expr;
                    operand = getAssignPlusOne(assign);
                } else if ( nodeType == IXASTNode.INFIX_EXPRESSION ) {
                    IXInfixExpression infixExpr = (IXInfixExpression)expr;
                    operand = getPlusOne(infixExpr);
                } else if ( nodeType == IXASTNode.PREFIX_EXPRESSION ) {
                    IXPrefixExpression prefExpr = (IXPrefixExpression)expr;
                    operand = prefExpr.getOperand();
                    operator = prefExpr.getXOperator();
                } else if ( nodeType == IXASTNode.POSTFIX_EXPRESSION ) {
                    IXPostfixExpression postExpr = (IXPostfixExpression)expr;
                    operand = postExpr.getOperand();
                    operator = postExpr.getXOperator();
                }

                if ( operand != null ) {
                    // The operator stays null on the assignment and infix branches, where
                    // `getAssignPlusOne` and `getPlusOne` have already proved the `+ 1`; for
                    // prefix and postfix nodes it must match increment, so `x--` is dropped.
                    if ( operator == null
                            || IXPrefixExpression.Operator.INCREMENT.isSameOperator(operator) ) {
                        IXVariableBinding varBind = RulesUtil.getVariableBinding(operand);
                        if ( !isNullBinding(varBind) )
                            incrementedBinds.add(varBind);
                    }
                }
            }
            return incrementedBinds;
        }

        /**
         * Chooses by source position, not control flow: the declaration's initializer, or a later
         * assignment whose right side starts latest before `posRef`. For example, `int n =
         * a.length; n = s.length(); ... i < n` gives `s.length()`; assignments after the
         * condition, including those inside the loop, are ignored.
         */
        @SuppressWarnings("unchecked")
        private IXExpression getLastAssigned( final IXVariableDeclaration varDecl,
                final IXVariableBinding varBind, final int posRef ) {
            int lastSp = -1;
            IXExpression last = varDecl.getInitializer();
            if ( last != null )
                lastSp = last.getStartPosition();

            IXAbstractTypeDeclaration typeDecl = varDecl.getEnclosingType2();
            if ( typeDecl == null )
                return null;

            // Assignments are searched across the whole enclosing type, so assignments in other
            // methods count when they sit earlier in the source.
            List<IXAssignment> assigns = typeDecl.findNodes(new int[] {IXASTNode.ASSIGNMENT});
            for( Iterator<IXAssignment> iter = assigns.iterator(); iter.hasNext(); ) {
                IXAssignment assign = iter.next();
                IXExpression lhs = assign.getLeftHandSide();
                IXVariableBinding assignedBind = RulesUtil.getVariableBinding(lhs);
                if ( !isNullBinding(assignedBind) && assignedBind.equals(varBind) ) {
                    IXExpression rhs = assign.getRightHandSide();
                    int rhsSp = rhs.getStartPosition();
                    // A matching assignment without a position makes the choice unreliable, so the
                    // whole lookup returns null.
                    if ( rhsSp == -1 )
                        return null;

                    // Keeping only a strictly greater start below `posRef` yields the latest one
                    // whatever order `findNodes` returns.
                    if ( rhsSp > lastSp && rhsSp < posRef ) {
                        lastSp = rhsSp;
                        last = rhs;
                    }
                }
            }
            if ( last != null ) {
                return RulesUtil.findExpression(last);
            }
            return null;
        }

        private LoopConditionData getLoopConditionData( final IXForStatement forStmt ) {
            IXExpression expr = forStmt.getExpression();
            // The condition must be a single infix comparison; conditions such as `a && b` or a
            // method call yield null.
            if ( expr == null || expr.getNodeType() != IXASTNode.INFIX_EXPRESSION )
                return null;
            IXInfixExpression infixExpr = (IXInfixExpression)expr;
            IXOperator op = infixExpr.getXOperator();
            if ( op == null )
                return null;
            IXExpression updater;
            IXExpression compVal;
            boolean expectMinusOne;
            if ( IXInfixExpression.Operator.LESS.isSameOperator(op) ) {
                updater = infixExpr.getLeftOperand();
                compVal = infixExpr.getRightOperand();
                expectMinusOne = false;
            } else if ( IXInfixExpression.Operator.LESS_EQUALS.isSameOperator(op) ) {
                updater = infixExpr.getLeftOperand();
                compVal = infixExpr.getRightOperand();
                expectMinusOne = true;
            } else if ( IXInfixExpression.Operator.GREATER.isSameOperator(op) ) {
                updater = infixExpr.getRightOperand();
                compVal = infixExpr.getLeftOperand();
                expectMinusOne = false;
            } else if ( IXInfixExpression.Operator.GREATER_EQUALS.isSameOperator(op) ) {
                updater = infixExpr.getRightOperand();
                compVal = infixExpr.getLeftOperand();
                expectMinusOne = true;
            } else
                return null;
            return new LoopConditionData(updater, compVal, op, expectMinusOne);
        }

        /**
         * Accepts `x + 1` or `1 + x` and returns the other operand; `x + 1 + 1` is rejected
         * through its extended operands.
         */
        private IXExpression getPlusOne( final IXInfixExpression infixExpr ) {
            if ( infixExpr.hasExtendedOperands() )
                return null;
            IXOperator op = infixExpr.getXOperator();
            if ( op != null && IXInfixExpression.Operator.PLUS.isSameOperator(op) ) {
                IXExpression lhs = infixExpr.getLeftOperand();
                lhs = RulesUtil.findExpression(lhs);
                IXExpression rhs = infixExpr.getRightOperand();
                rhs = RulesUtil.findExpression(rhs);
                if ( isOne(rhs) ) {
                    return lhs;
                }
                if ( isOne(lhs) ) {
                    return rhs;
                }
            }
            return null;
        }

        /**
         * True for a qualified name `q.length` whose qualifier resolves to an array type, such as
         * `args.length`; a `length` field on a non-array type is rejected.
         */
        private boolean isArrayLength( final IXQualifiedName qualName ) {
            String sName = qualName.getName().getIdentifier();
            if ( AOBO.LENGTH.equals(sName) ) {
                IXName qualifier = qualName.getQualifier();
                IXTypeBinding typeBind = qualifier.resolveTypeBinding();
                if ( isNullBinding(typeBind) || !typeBind.isArray() )
                    return false;
                return true;
            }
            return false;
        }

        /**
         * @param typeBind
         * @return true/false
         */
        private boolean isCollectionOrMap( final IXTypeBinding typeBind ) {
            // Compares the erased qualified name of each interface the hierarchy list returns, so
            // type arguments such as `<String>` do not affect the match.
            List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.INTERFACE, true,
                    true);
            for( Iterator<IXTypeBinding> iter = hier.iterator(); iter.hasNext(); ) {
                IXTypeBinding hierBind = iter.next();
                IXTypeBinding erid = hierBind.getErasure();
                String sQN = erid.getQualifiedName2();
                if ( AOBO.JAVA_UTIL_COLLECTION.equals(sQN)
                        || AOBO.JAVA_UTIL_MAP.equals(sQN) ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * @param methInv
         * @return true/false
         */
        private boolean isCollectionOrMapSize( final IXMethodInvocation methInv ) {
            // Requires a zero-argument `size()` on an explicit receiver; an unqualified `size()`
            // call has no receiver expression and is not counted.
            String sName = methInv.getName().getIdentifier();
            IXExpression expr = methInv.getExpression();
            if ( AOBO.SIZE.equals(sName) && methInv.arguments().isEmpty() && expr != null ) {
                IXTypeBinding typeBind = expr.resolveTypeBinding();
                if ( isNullBinding(typeBind) )
                    return false;

                return isCollectionOrMap(typeBind);
            }
            return false;
        }

        /**
         * @param expr
         * @return true if the expression evaluates to the number 1
         */
        private boolean isOne( final IXExpression expr ) {
            // Values the evaluator cannot resolve, such as non-constant variables, count as not
            // one; the comparison goes through `longValue`, so `1L` and `1.0` also match.
            Number number = null;
            try {
                number = ExprEvaluateUtil.evaluateNumeric(expr);
            } catch (ValueCannotBeResolvedException e) {
                // ignore
            } catch (VariableException e) {
                // ignore
            }
            if ( number != null && number.longValue() == 1 )
                return true;

            return false;
        }

        /**
         * @param methInv
         * @return true/false
         */
        private boolean isStringLength( final IXMethodInvocation methInv ) {
            // Requires a zero-argument `length()` on an explicit receiver whose resolved type is
            // exactly `java.lang.String`.
            String sName = methInv.getName().getIdentifier();
            IXExpression expr = methInv.getExpression();
            if ( AOBO.LENGTH.equals(sName) && methInv.arguments().isEmpty() && expr != null ) {
                IXTypeBinding typeBind = expr.resolveTypeBinding();
                if ( isNullBinding(typeBind) )
                    return false;
                String sQN = typeBind.getQualifiedName2();
                return IJavaCommonTypeNames.JAVA_LANG_STRING.equals(sQN);
            }
            return false;
        }

        /**
         * A name is first replaced by its last value before `posRef`, so `n` with `n =
         * list.size()` counts. Only this one step of indirection is followed, since
         * `isZeroBasedValue0` does not resolve names.
         */
        private boolean isZeroBasedValue( final IXExpression expr, final int posRef ) {
            IXExpression eval = expr;
            if ( eval.getNodeType() == IXASTNode.SIMPLE_NAME ) {
                IXSimpleName simpName = (IXSimpleName)expr;
                eval = getAssignedValue(simpName, posRef);
                if ( eval == null )
                    return false;
            }
            return isZeroBasedValue0(eval);
        }

        private boolean isZeroBasedValue0( final IXExpression expr ) {
            int nodeType = expr.getNodeType();
            if ( nodeType == IXASTNode.METHOD_INVOCATION ) {
                IXMethodInvocation methInv = (IXMethodInvocation)expr;
                if ( isCollectionOrMapSize(methInv) )
                    return true;
                if ( isStringLength(methInv) )
                    return true;
            } else if ( nodeType == IXASTNode.QUALIFIED_NAME ) {
                IXQualifiedName qualName = (IXQualifiedName)expr;
                return isArrayLength(qualName);
            }
            return false;
        }

        /**
         * Scans the body for `x + 1`, `++x` or `x++` of the loop variable. With a bound like `n -
         * 1`, such a use, for example `a[i + 1]`, reaches the last index. A loop without a body,
         * or with an unresolved variable, gives false.
         */
        private boolean loopUsesLastIndex( final IXForStatement forStmt,
                final IXExpression updater ) {
            IXVariableBinding varBind = RulesUtil.getVariableBinding(updater);
            if ( isNullBinding(varBind) )
                return false;
            IXStatement body = forStmt.getBody();
            if ( body != null ) {
                List exprs = body.findNodes(new int[] {IXASTNode.INFIX_EXPRESSION,
                        IXASTNode.PREFIX_EXPRESSION, IXASTNode.POSTFIX_EXPRESSION});
                Set<IXVariableBinding> incrementedBinds = getIncrementedBindings(exprs);
                return incrementedBinds.contains(varBind);
            }
            return false;
        }

    }

    /* (non-Javadoc)
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

}
