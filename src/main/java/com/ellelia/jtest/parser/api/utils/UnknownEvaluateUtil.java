package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.AbstractRanges;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.UnknownVariableRanges;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.internal.UnresolvedValue;
import com.ellelia.jtest.parser.api.internal.ranges.AbstractNumericRanges;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Evaluates boolean expressions that may contain unknown variables.
 * 
 * <p>
 * The result is a Boolean, an UnknownVariableRanges or a Set of UnknownVariableRanges describing
 * the values for which the expression holds.
 */
public final class UnknownEvaluateUtil {
    /**
     * This depth limit is passed to hasSideEffects when checking method calls inside logical
     * operands.
     */
    private static final int DEFAULT_DEPTH = 5;

    /**
     * A single shared marker for operands that could not be resolved. It is tested with instanceof
     * and may end up inside result sets.
     */
    private static final UnresolvedValue UNRESOLVED_VALUE = new UnresolvedValue();

    /**
     * Identifiers that mark length-like values in comparisons. LENGTH also exempts calls from the
     * side-effect check.
     */
    private static final String LENGTH = "length"; //$NON-NLS-1$
    private static final String SIZE = "size"; //$NON-NLS-1$

    private UnknownEvaluateUtil() {
        super();
    }

    /**
     * Equivalent to calling
     * <code>evaluateBoolean(expr, false, false, expr)</code>.
     * @param expr - the expression to evaluate.
     * @return the result of evaluation.
     * @throws ValueCannotBeResolvedException is the expression cannot be evaluated.
     */
    public static Object evaluateBoolean(IXExpression expr) throws ValueCannotBeResolvedException {
        return evaluateBoolean(expr, false, false, expr);
    }

    /**
     * Evaluates an expression.
     * 
     * <p>
     * Invokes {@link #evaluateBoolean(IXExpression, boolean, boolean, IXExpression)}
     * using the given expression as the original expression.
     * 
     * @param expr - the expression to evaluate.
     * @param ignoreSideEffectMethods - indicates whether to bother evaluating any method calls with
     *        side-effects.
     * @param ignoreSingleConstant - indicates whether to bother evaluating any terms which are single
     *        constants that only occur once.
     * @return the result of evaluation.
     * @throws ValueCannotBeResolvedException if the expression cannot be evaluated.
     */
    public static Object evaluateBoolean(IXExpression expr, boolean ignoreSideEffectMethods,
            boolean ignoreSingleConstant) throws ValueCannotBeResolvedException {
        return evaluateBoolean(expr, ignoreSideEffectMethods, ignoreSingleConstant, expr);
    }

    /**
     * Evaluates an expression.
     * 
     * @param expr - the expression to evaluate.
     * @param ignoreSideEffectMethods - indicates whether to bother evaluating any method calls with
     *        side-effects.
     * @param ignoreSingleConstant - indicates whether to bother evaluating any terms which are single
     *        constants that only occur once.
     * @param origExpr - original expression
     * @return the result of evaluation.
     * @throws ValueCannotBeResolvedException if the expression cannot be evaluated.
     */
    public static Object evaluateBoolean(IXExpression expr, boolean ignoreSideEffectMethods,
            boolean ignoreSingleConstant, IXExpression origExpr) throws ValueCannotBeResolvedException {
        // Parentheses are removed first, so the dispatch below sees the wrapped expression.
        expr = expr.getRidOfParenthesizedExpression();

        //boolean literal
        if (expr.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
            return ((IXBooleanLiteral) expr).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        //it could be a prefix expression with !expression
        else if (expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
            IXPrefixExpression prefixExpr = (IXPrefixExpression) expr;
            // NOT is the only prefix operator handled; any other prefix expression cannot be
            // evaluated as a boolean here.
            if (IXPrefixExpression.Operator.NOT.equals(prefixExpr.getOperator()))
                return simplifyResult(evaluatePrefixExpression(prefixExpr));
            throw new ValueCannotBeResolvedException(expr);
        }
        //or it could be a boolean expression with two operands
        else if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
            IXInfixExpression infixExpr = (IXInfixExpression) expr;
            IXInfixExpression.Operator operator = infixExpr.getOperator();

            if (ExprEvaluateUtil.isLogicalOperator(operator)) {
                return simplifyResult(evaluateLogical(infixExpr, ignoreSideEffectMethods, ignoreSingleConstant, origExpr));
            }
            else if (ExprEvaluateUtil.isComparisonOperator(operator))
                return simplifyResult(evaluateComparison(infixExpr));
            throw new ValueCannotBeResolvedException(expr);
        }
        //could be a variable or a variable with a qualified sign or a method invocation
        else if (expr.getNodeType() == IXASTNode.SIMPLE_NAME || expr.getNodeType() == IXASTNode.QUALIFIED_NAME
                || expr.getNodeType() == IXASTNode.METHOD_INVOCATION
                || expr.getNodeType() == IXASTNode.FIELD_ACCESS) {
            //try to resolve it in case
            if (expr instanceof IXName) {
                IXName name = (IXName) expr;
                try {
                    // A name whose value can be computed returns that value directly. A
                    // VariableException falls through to treat the name as an unknown.
                    return ExprEvaluateUtil.evaluate(name);//if success, return the true value
                }
                catch (VariableException e) {
                    //ignore
                }
            }
            // The expression itself becomes the unknown variable, constrained to equal true, so a
            // bare flag yields the ranges "flag == true".
            return UnknownVariableRanges.getUnknownRanges(expr, Boolean.TRUE, IXInfixExpression.Operator.EQUALS, true);
        }
        //instanceof expression
        else if (expr.getNodeType() == IXASTNode.INSTANCEOF_EXPRESSION) {
            IXInstanceofExpression inst = (IXInstanceofExpression) expr;
            IXExpression lhs = inst.getLeftOperand();
            IXTypeBinding tbind = lhs.resolveTypeBinding();
            if (XASTNodeUtil.isNullBinding(tbind))
                throw new ValueCannotBeResolvedException(expr);
            List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);

            IXType rhs = inst.getRightOperand();
            IXTypeBinding rhsType = rhs.resolveBinding();
            if (XASTNodeUtil.isNullBinding(rhsType))
                throw new ValueCannotBeResolvedException(expr);
            IXTypeBinding.TypeSet typeSet = rhsType.toTypeSet(new IXTypeBinding.CompareType(0));
            // Only a statically proven hierarchy match yields TRUE. A missing match throws rather
            // than yielding FALSE.
            if (tbind.isHierarchyContain(hier, typeSet))
                return Boolean.TRUE;
            throw new ValueCannotBeResolvedException(expr);
        }
        else {
            throw new ValueCannotBeResolvedException(expr);
        }
    }

    private static Object evaluatePrefixExpression(IXPrefixExpression expr) throws ValueCannotBeResolvedException {
        IXExpression rhs = expr.getOperand();
        Object operandValue = evaluateBoolean(rhs);
        // Non-NOT operators return the operand unchanged; evaluateBoolean only calls this method
        // for NOT.
        if (!IXPrefixExpression.Operator.NOT.equals(expr.getOperator()))
            return operandValue;

        // Ranges are negated over the same variable and a Boolean is flipped. Anything else, such
        // as a Set, throws.
        if (operandValue instanceof UnknownVariableRanges) {
            UnknownVariableRanges unknown = (UnknownVariableRanges) operandValue;
            return new UnknownVariableRanges(unknown.getUnknownVariable(), RangesLogicalOperationUtil
                    .negateRanges(unknown.getRanges()));
        }
        else if (operandValue instanceof Boolean) {
            return !((Boolean) operandValue).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        throw new ValueCannotBeResolvedException(expr);
    }

    /**
     * Every operator node in the whole subtree is scanned, not just the top level, so an | or ||
     * nested anywhere makes this false. With no operator nodes found, both isAllAnd and isAllOr
     * are true.
     */
    private static boolean isAllAnd(IXInfixExpression expr) {
        //collect operator nodes
        List opers = expr.findNodes(new int[] { -112 });
        int size = opers.size();
        for (int i = 0; i < size; i++) {
            IXOperator oper = (IXOperator) opers.get(i);
            String operStr = oper.toString();
            if ("|".equals(operStr) || "||".equals(operStr)) //$NON-NLS-1$ //$NON-NLS-2$
                return false;
        }
        return true;

    }

    /**
     * This mirrors isAllAnd, treating any nested & or && as disqualifying.
     */
    private static boolean isAllOr(IXInfixExpression expr) {
        //collect operator nodes
        List opers = expr.findNodes(new int[] { -112 });
        int size = opers.size();
        for (int i = 0; i < size; i++) {
            IXOperator oper = (IXOperator) opers.get(i);
            String operStr = oper.toString();
            if ("&".equals(operStr) || "&&".equals(operStr)) //$NON-NLS-1$ //$NON-NLS-2$
                return false;
        }
        return true;

    }

    /**
     * The set represents separate constraints on different variables, one entry per operand.
     */
    private static Set combine(UnknownVariableRanges unknown1, UnknownVariableRanges unknown2) {
        Set combo = new HashSet();
        combo.add(unknown1);
        combo.add(unknown2);
        return combo;
    }

    /**
     * The scan stops as soon as a second reference is found. Zero references give false. For
     * example, "DEBUG && x > 0" gives true for DEBUG, while "DEBUG && (x > 0 || DEBUG)" gives
     * false.
     */
    private static boolean isOnlyReferencedOnce(IXVariableBinding vbind, IXExpression expr) {
        int references = 0;
        //collect simple names
        List sns = expr.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
        for (int i = 0; i < sns.size(); i++) {
            IXSimpleName sn = (IXSimpleName) sns.get(i);
            IXBinding bind = sn.resolveBinding();
            if (XASTNodeUtil.isNullBinding(bind))
                continue;
            if (bind.equals(vbind))
                if (++references > 1)
                    return false;
        }
        if (references == 1)
            return true;
        else
            return false;
    }

    //for evaluation of logical expressions
    //returns an Boolean, or UnknownVariableRanges or a Set of UnknownVariableRanges
    private static Object evaluateLogical(IXInfixExpression expr, boolean ignoreSideEffectMeths,
            boolean ignoreSingleConstant, IXExpression origExpr) throws ValueCannotBeResolvedException {
        // This becomes true only when two or more side-effecting invocations are found across all
        // operands. The first operand is evaluated before the scan below, so it is never affected;
        // only operands from index 1 on that contain any method call are skipped.
        boolean ignoreMethInvs = false;
        boolean isAllAnd = isAllAnd(expr);
        boolean isAllOr = isAllOr(expr);
        IXExpression lhs = expr.getLeftOperand();
        IXExpression rhs = expr.getRightOperand();
        IXInfixExpression.Operator operator = expr.getOperator();
        // Chains such as a && b && c form one infix node with c in the extended operands. The loop
        // folds them left to right starting from lhs.
        List allOperands = new ArrayList();
        allOperands.add(lhs);
        allOperands.add(rhs);
        allOperands.addAll(expr.extendedOperands());
        // The fold starts from the unresolved marker, so a skipped first operand behaves like one
        // that could not be evaluated.
        Object resultValue = UNRESOLVED_VALUE;

        boolean skipFirstExpr = false;

        // The original expression, not expr, is searched for references. A constant that also
        // appears in an enclosing term is therefore still evaluated.
        if (ignoreSingleConstant) {
            IXVariableBinding singleConstant = XDomUtil.getSingleConstant(lhs);
            if (!XASTNodeUtil.isNullBinding(singleConstant))
                if (isOnlyReferencedOnce(singleConstant, origExpr))
                    skipFirstExpr = true;
        }

        // A first operand that cannot be evaluated does not abort the fold. Later known operands
        // may still decide; for example, "unresolved && false" yields FALSE.
        try {
            //resolve the first operands in the extended operands list
            if (!skipFirstExpr)
                resultValue = evaluateBoolean(lhs, ignoreSideEffectMeths, ignoreSingleConstant, origExpr);
        }
        catch (ValueCannotBeResolvedException e) {
            //the first operand is treated as unresolved
            resultValue = UNRESOLVED_VALUE;
        }

        if (ignoreSideEffectMeths) {
            boolean foundSideEffect = false;
            int size = allOperands.size();
            for (int i = 0; i < size; i++) {
                IXExpression currExpr = (IXExpression) allOperands.get(i);
                List methInvs = currExpr.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
                for (int j = 0; j < methInvs.size(); j++) {
                    IXMethodInvocation methInv = (IXMethodInvocation) methInvs.get(j);
                    IXMethodBinding mbind = methInv.resolveMethodBinding();
                    String name = mbind.getName();
                    if (XASTNodeUtil.isNullBinding(mbind))
                        continue;
                    // Calls named length or read are exempt from the side-effect check.
                    if (LENGTH.equals(name) || "read".equals(name)) { //$NON-NLS-1$
                        continue;
                    }
                    if (mbind.hasSideEffects(DEFAULT_DEPTH)) {
                        // The first side-effecting call only sets foundSideEffect; the second one
                        // sets ignoreMethInvs. For example, in "a.next() != null && b.next() !=
                        // null" the call in the second operand turns it on, so that operand is
                        // then treated as unresolved.
                        if (foundSideEffect) {
                            ignoreMethInvs = true;
                        }
                        foundSideEffect = true;
                    }
                }
            }
        }

        int size = allOperands.size();
        // Index 0 has already been folded into resultValue.
        for (int i = 1; i < size; i++) {
            Object nextValue = null;
            try {
                IXExpression currExpr = (IXExpression) allOperands.get(i);
                // A single constant referenced once in the original expression is skipped with
                // continue. resultValue is left as it was, so the term acts as if absent rather
                // than unresolved.
                if (ignoreSingleConstant) {
                    IXVariableBinding singleConstant = XDomUtil.getSingleConstant(currExpr);
                    if (!XASTNodeUtil.isNullBinding(singleConstant))
                        if (isOnlyReferencedOnce(singleConstant, origExpr))
                            continue;//don't do any further work on this term
                }
                List methCalls = currExpr.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
                if (methCalls.size() != 0 && ignoreMethInvs) {
                    nextValue = UNRESOLVED_VALUE;
                }
                else {
                    // Operands after the first are evaluated with both ignore flags off.
                    nextValue = evaluateBoolean(currExpr);
                }
            }
            catch (ValueCannotBeResolvedException e) {
                nextValue = UNRESOLVED_VALUE;
            }
            // A null from a nested evaluation or from an earlier fold step ends the whole
            // evaluation. An earlier fold step gives null, for example, when an unresolved operand
            // meets a constant that does not decide the result.
            if (nextValue == null || resultValue == null)
                throw new ValueCannotBeResolvedException(expr);
            if (resultValue instanceof UnknownVariableRanges && nextValue instanceof UnknownVariableRanges) {
                UnknownVariableRanges firstUnknown = (UnknownVariableRanges) resultValue;
                UnknownVariableRanges secondUnknown = (UnknownVariableRanges) nextValue;

                String firstUnknownStr = firstUnknown.getUnknownVariable().toString();
                if (firstUnknownStr == null) {
                    return null;
                }
                // Variables are matched by their text, so two separate occurrences of "x" in the
                // expression count as the same unknown and their ranges are merged.
                boolean isSameVariable = firstUnknownStr.equals(secondUnknown.getUnknownVariable().toString());
                if (!isSameVariable) {
                    // Different variables are collected into a Set only in uniform chains. In a
                    // mixed expression whose top operator is OR, the pair degrades to unresolved,
                    // so a later known-true operand can still decide. Any other case throws.
                    if (isAllAnd || isAllOr) {
                        //Then simply combine them and return them all back.
                        resultValue = combine(firstUnknown, secondUnknown);
                    }
                    else if (IXInfixExpression.Operator.OR.equals(operator)
                            || IXInfixExpression.Operator.CONDITIONAL_OR.equals(operator)) {
                        //ranges of different variables in a mixed expression cannot be combined
                        resultValue = UNRESOLVED_VALUE;
                    }
                    else {
                        throw new ValueCannotBeResolvedException(expr);
                    }
                }
                else
                    resultValue = evaluateLogicalBothSideUnknown(firstUnknown, secondUnknown, expr.getOperator());

            }
            else if ((resultValue instanceof UnknownVariableRanges && nextValue instanceof Boolean)
                    || (nextValue instanceof UnknownVariableRanges && resultValue instanceof Boolean)) {
                // One known and one unknown operand. The constant decides or passes the ranges
                // through: "x > 3 && true" gives the ranges of x, and "x > 3 || true" gives TRUE.
                Boolean knownValue;
                UnknownVariableRanges unknownValue;
                //order firstResult, nextValue
                if (resultValue instanceof UnknownVariableRanges) {
                    knownValue = (Boolean) nextValue;
                    unknownValue = (UnknownVariableRanges) resultValue;
                }
                else {
                    knownValue = (Boolean) resultValue;
                    unknownValue = (UnknownVariableRanges) nextValue;
                }
                resultValue = evaluateLogicalOneSideKnownOneSideUnknown(knownValue, unknownValue,
                        expr.getOperator());
            }
            else if ((resultValue instanceof UnresolvedValue && nextValue instanceof Boolean)
                    || (resultValue instanceof Boolean && nextValue instanceof UnresolvedValue)) {
                // Only a short-circuiting constant decides here. "unresolved || true" gives TRUE
                // and "unresolved && false" gives FALSE. "unresolved && true" gives null, which
                // fails at the next null check.
                Boolean knownBooleanValue;
                if (resultValue instanceof UnresolvedValue)
                    knownBooleanValue = (Boolean) nextValue;
                else
                    knownBooleanValue = (Boolean) resultValue;

                resultValue = evaluateLogicalOneSideKnownOneSideUnresolved(knownBooleanValue, expr.getOperator());
            }
            else if (resultValue instanceof Boolean && nextValue instanceof Boolean) {
                resultValue = evaluateLogicalBothSideKnown((Boolean) resultValue, (Boolean) nextValue, operator);
            }
            else if (isAllAnd || isAllOr) {
                if (resultValue instanceof Set && nextValue instanceof UnknownVariableRanges
                        || resultValue instanceof UnknownVariableRanges && nextValue instanceof Set) {
                    Set set;
                    UnknownVariableRanges unknownRanges;
                    if (resultValue instanceof Set) {
                        set = (Set) resultValue;
                        unknownRanges = (UnknownVariableRanges) nextValue;
                    }
                    else {
                        set = (Set) nextValue;
                        unknownRanges = (UnknownVariableRanges) resultValue;
                    }
                    resultValue = evaluateLogicalBothSideUnknown(set, unknownRanges, operator);
                }
                else if (resultValue instanceof Set && nextValue instanceof Boolean
                        || nextValue instanceof Set && resultValue instanceof Boolean) {
                    Set set;
                    Boolean booleanObj;
                    if (resultValue instanceof Set) {
                        set = (Set) resultValue;
                        booleanObj = (Boolean) nextValue;
                    }
                    else {
                        set = (Set) nextValue;
                        booleanObj = (Boolean) resultValue;
                    }
                    // The same short-circuit rule applies to a whole set; the set passes through
                    // unchanged when the constant does not decide.
                    resultValue = evaluateLogicalOneSideKnownOneSideUnknown(booleanObj, set, operator);
                }
                else if (resultValue instanceof Set && nextValue instanceof Set) {
                    resultValue = evaluateLogicalBothSideUnknown((Set) nextValue, (Set) resultValue, operator);
                }
                else if ((resultValue instanceof UnknownVariableRanges && nextValue instanceof UnresolvedValue)
                        || (nextValue instanceof UnknownVariableRanges && resultValue instanceof UnresolvedValue)) {
                    UnknownVariableRanges unknownRanges;
                    UnresolvedValue unresolvedVal;
                    if (resultValue instanceof UnknownVariableRanges) {
                        unknownRanges = (UnknownVariableRanges) resultValue;
                        unresolvedVal = (UnresolvedValue) nextValue;
                    }
                    else {
                        unknownRanges = (UnknownVariableRanges) nextValue;
                        unresolvedVal = (UnresolvedValue) resultValue;
                    }
                    // The result set mixes ranges with the unresolved marker. The marker is
                    // ignored by the always-true and always-false checks.
                    resultValue = evaluateLogicalOneSideUnknownOneSideUnresolved(unknownRanges, unresolvedVal);
                }
            }
            else {
                throw new ValueCannotBeResolvedException(expr);
            }

        }
        // A null left after the fold fails the expression; otherwise always-true or always-false
        // results collapse to a Boolean.
        if (resultValue == null)
            throw new ValueCannotBeResolvedException(expr);
        else
            return simplifyResult(resultValue);
    }

    /**
     * If both operands are known Booleans, the result of an AND or OR operation
     * can be determined directly.
     * @return the result, or null for any other operator.
     **/
    private static Boolean evaluateLogicalBothSideKnown(Boolean firstValue, Boolean secondValue,
            IXInfixExpression.Operator operator) {
        Boolean resultValue;
        // & and | are folded like && and ||, since both values are already known.
        if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(operator)
                || IXInfixExpression.Operator.AND.equals(operator))
            resultValue = firstValue.booleanValue() && secondValue.booleanValue() ? Boolean.TRUE : Boolean.FALSE;
        else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(operator)
                || IXInfixExpression.Operator.OR.equals(operator))
            resultValue = !firstValue.booleanValue() && !secondValue.booleanValue() ? Boolean.FALSE : Boolean.TRUE;
        else
            return null;
        return resultValue;
    }

    /**
     * If one of the operands is unresolved and the other is a known constant,
     * the outcome may still be determined: false for an AND with a false
     * constant, true for an OR with a true constant. Otherwise null is returned.
     * @param knownValue - the known operand.
     * @param operator - The operator that was applied to the two terms.
     */
    private static Boolean evaluateLogicalOneSideKnownOneSideUnresolved(Boolean knownValue,
            IXInfixExpression.Operator operator) {
        // The undecided case returns the null passed here, and callers treat that null as
        // unresolvable.
        return (Boolean) evaluateLogicalOneSideKnownOneSideUnknown(knownValue, null/* unknownValue */, operator);
    }

    /**
     * If one operand is a known constant and the other one is unknown, the result is
     * either a constant or the unknown value, depending on the operator and the constant.
     * @return the result, or null for any operator other than AND or OR.
     **/
    private static Object evaluateLogicalOneSideKnownOneSideUnknown(Boolean knownValue, Object unknownValue,
            IXInfixExpression.Operator operator) {
        Object resultValue;
        if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(operator)
                || IXInfixExpression.Operator.AND.equals(operator)) {
            if (knownValue.booleanValue())
                resultValue = unknownValue;//result is unknown
            else
                resultValue = Boolean.FALSE;
        }
        else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(operator)
                || IXInfixExpression.Operator.OR.equals(operator)) {
            if (knownValue.booleanValue())
                resultValue = Boolean.TRUE;
            else
                resultValue = unknownValue;//result is unknown
        }
        else
            return null;
        return resultValue;
    }

    /**
     * Intersects (AND) or unites (OR) the ranges of the same unknown variable.
     * @param firstUnknown - ranges of the first operand.
     * @param secondUnknown - ranges of the second operand.
     * @param operator - The operator to apply.
     * @return the combined ranges, or null for any other operator.
     */
    private static UnknownVariableRanges evaluateLogicalBothSideUnknown(UnknownVariableRanges firstUnknown,
            UnknownVariableRanges secondUnknown, IXInfixExpression.Operator operator) {
        UnknownVariableRanges resultValue;
        if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(operator)
                || IXInfixExpression.Operator.AND.equals(operator)) {
            resultValue = new UnknownVariableRanges(firstUnknown.getUnknownVariable(),
                    RangesLogicalOperationUtil.intersectRanges(firstUnknown.getRanges(), secondUnknown.getRanges()));
        }
        else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(operator)
                || IXInfixExpression.Operator.OR.equals(operator)) {
            resultValue = new UnknownVariableRanges(firstUnknown.getUnknownVariable(),
                    RangesLogicalOperationUtil.unionRanges(firstUnknown.getRanges(), secondUnknown.getRanges()));
        }
        else
            return null;
        return resultValue;
    }

    private static Object evaluateLogicalOneSideUnknownOneSideUnresolved(UnknownVariableRanges unknownRanges,
            UnresolvedValue unresolvedValue) {
        Set combined = new HashSet();
        combined.add(unknownRanges);
        combined.add(unresolvedValue);
        return combined;
    }

    /**
     * Apply the given operator to unknown.
     * @param firstUnknown - A set of unknown variables
     * @param secondUnknown - An unknown variable
     * @param operator - AND or OR; any other operator yields null
     * @return an unknownVariable, or a Set of unknownVariables.
     */
    private static Object evaluateLogicalBothSideUnknown(Set firstUnknown, UnknownVariableRanges secondUnknown,
            IXInfixExpression.Operator operator) {
        Object resultValue;
        if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(operator)
                || IXInfixExpression.Operator.AND.equals(operator)) {
            IXExpression unknownVar = secondUnknown.getUnknownVariable();
            resultValue = RangesLogicalOperationUtil.intersectRanges(firstUnknown, secondUnknown.getRanges(),
                    unknownVar);
        }
        else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(operator)
                || IXInfixExpression.Operator.OR.equals(operator)) {
            IXExpression unknownVar = secondUnknown.getUnknownVariable();
            resultValue = RangesLogicalOperationUtil.unionRanges(firstUnknown, secondUnknown.getRanges(), unknownVar);
        }
        else
            return null;

        return resultValue;
    }

    /**
     * Apply the given operator to the ranges.
     * @param firstUnknown - A set of unknown variables
     * @param secondUnknown - A set of unknown variables
     * @param operator - AND or OR; any other operator yields null
     * @return an unknownVariable, or a Set of unknownVariables.
     */
    private static Object evaluateLogicalBothSideUnknown(Set firstUnknown, Set secondUnknown,
            IXInfixExpression.Operator operator) {
        Object resultValue;

        if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(operator)
                || IXInfixExpression.Operator.AND.equals(operator)) {
            resultValue = RangesLogicalOperationUtil.intersectRanges(firstUnknown, secondUnknown);
        }
        else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(operator)
                || IXInfixExpression.Operator.OR.equals(operator)) {
            resultValue = RangesLogicalOperationUtil.unionRanges(firstUnknown, secondUnknown);
        }
        else
            return null;

        return resultValue;
    }

    /**
     * Dispatches on the result type of the left operand and returns null for any other type. A
     * VariableException propagates and carries the unknown variable's name.
     */
    private static Object evaluate(IXExpression expr, ExprEvaluateUtil.ResultType resultType)
            throws VariableException, ValueCannotBeResolvedException {
        Object resultValue;
        switch (resultType) {
        case BOOLEAN:
            resultValue = ExprEvaluateUtil.evaluateBoolean(expr);
            break;

        case NUMERIC:
            resultValue = ExprEvaluateUtil.evaluateNumeric(expr);
            break;

        case COMPLEX:
            resultValue = ExprEvaluateUtil.evaluateComplex(expr);
            break;

        default:
            resultValue = null;
        }
        return resultValue;
    }

    /**
     * @param lhs, rhs should not be null
     * @return <code>
     * 1. In i!=i++, returns false, 
     * 2. In i==i++, returns true.
     * 3. In i++ == i, returns false.
     * 4. In i++ != i, return true.
     * 5. lhs and rhs must have the same variable binding, e.g. return null if lhs is i and rhs is j  </code>
     */
    private static Boolean evaluateSpecialCaseOnePostincrement(IXExpression lhs, IXExpression rhs,
            IXInfixExpression.Operator oper) {
        // Exactly one side may be a postfix increment or decrement on the same simple name. "i++
        // == i++" and "++i == i++" both give null.
        if (lhs == null || rhs == null) {
            StaticLogger.debug("UnknownEvaluateUtil.evaluateSpecialCaseOnePostincrement should get arguments lhs and rhs, whose values are not null"); //$NON-NLS-1$
            return null;
        }
        
        boolean isLHSPost = false;
        boolean isRHSPost = false;

        //postfix expression
        if (lhs.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) {
            IXPostfixExpression.Operator preOper = ((IXPostfixExpression) lhs).getOperator();
            if (IXPostfixExpression.Operator.INCREMENT.equals(preOper)
                    || IXPostfixExpression.Operator.DECREMENT.equals(preOper)) {
                isLHSPost = true;
                lhs = XDomUtil.findExpression(((IXPostfixExpression) lhs).getOperand());
            }
        }

        if (rhs.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) {
            IXPostfixExpression.Operator preOper = ((IXPostfixExpression) rhs).getOperator();
            if (IXPostfixExpression.Operator.INCREMENT.equals(preOper)
                    || IXPostfixExpression.Operator.DECREMENT.equals(preOper)) {
                isRHSPost = true;
                rhs = XDomUtil.findExpression(((IXPostfixExpression) rhs).getOperand());
            }
        }

        if (lhs == null || rhs == null) {
            StaticLogger.debug("XDomUtil.findExpression returns null");
            return null;
        }

        /**
         * <ol>
         * <li> isLHSPost XOR isRHSPost
         * <li> both lhs and rhs are simple names
         * <li> lhsBind equals rhsBind
         * <li> only EQUALS and NOT_EQUALS are evaluated, otherwise null is returned
         * </ol>
         */
        if (!(isLHSPost ^ isRHSPost))
            return null;
        if (lhs.getNodeType() != IXASTNode.SIMPLE_NAME || rhs.getNodeType() != IXASTNode.SIMPLE_NAME)
            return null;
        IXBinding lhsBind = null, rhsBind = null;
        lhsBind = ((IXSimpleName) lhs).resolveBinding();
        rhsBind = ((IXSimpleName) rhs).resolveBinding();
        if (XASTNodeUtil.isNullBinding(lhsBind) || XASTNodeUtil.isNullBinding(rhsBind))
            return null;
        if (!lhsBind.equals(rhsBind))
            return null;
        if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
            if (isLHSPost) {
                return Boolean.FALSE;
            }
            else {
                return Boolean.TRUE;
            }
        }
        else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper)) {
            if (isLHSPost) {
                return Boolean.TRUE;
            }
            else {
                return Boolean.FALSE;
            }
        }
        else {
            return null;
        }

    }

    /**
     * @param lhs, rhs should not be null
     * @return <code>
     * 1. In i!=++i, returns true, 
     * 2. In i==++i, returns false.
     * 3. In ++i == i, returns true.
     * 4. In ++i != i, return false.
     * 5. lhs and rhs must have the same variable binding, e.g. return null if lhs is i and rhs is j  </code>
     */
    private static Boolean evaluateSpecialCaseOnePreincrement(IXExpression lhs, IXExpression rhs,
            IXInfixExpression.Operator oper) {
        // Exactly one side may be a prefix increment or decrement on the same simple name;
        // anything else gives null.
        boolean isLHSPre = false;
        boolean isRHSPre = false;
        /**
         * <ol>
         * <li>lhs/rhs should not be null
         * <li>remove preincrement/predecrement
         * </ol>
         */
        if (lhs == null || rhs == null) {
            StaticLogger.debug("UnknownEvaluateUtil.evaluateSpecialCaseOnePreincrement should get arguments lhs and rhs, whose values are not null"); //$NON-NLS-1$
            return null;
        }

        //prefix expression
        if (lhs.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
            IXPrefixExpression.Operator preOper = ((IXPrefixExpression) lhs).getOperator();
            if (IXPrefixExpression.Operator.INCREMENT.equals(preOper)
                    || IXPrefixExpression.Operator.DECREMENT.equals(preOper)) {
                isLHSPre = true;
                lhs = XDomUtil.findExpression(((IXPrefixExpression) lhs).getOperand());
            }
        }

        if (rhs.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
            IXPrefixExpression.Operator preOper = ((IXPrefixExpression) rhs).getOperator();
            if (IXPrefixExpression.Operator.INCREMENT.equals(preOper)
                    || IXPrefixExpression.Operator.DECREMENT.equals(preOper)) {
                isRHSPre = true;
                rhs = XDomUtil.findExpression(((IXPrefixExpression) rhs).getOperand());
            }
        }

        if (lhs == null || rhs == null) {
            StaticLogger.debug("XDomUtil.findExpression returns null");
            return null;
        }

        /**
         * <ol>
         * <li> isLHSPre XOR isRHSPre
         * <li> both lhs and rhs are simple names
         * <li> lhsBind equals rhsBind
         * <li> only EQUALS and NOT_EQUALS are evaluated, otherwise null is returned
         * </ol>
         */
        if (!(isLHSPre ^ isRHSPre))
            return null;
        if (lhs.getNodeType() != IXASTNode.SIMPLE_NAME || rhs.getNodeType() != IXASTNode.SIMPLE_NAME)
            return null;
        IXBinding lhsBind = null, rhsBind = null;
        lhsBind = ((IXSimpleName) lhs).resolveBinding();
        rhsBind = ((IXSimpleName) rhs).resolveBinding();
        if (XASTNodeUtil.isNullBinding(lhsBind) || XASTNodeUtil.isNullBinding(rhsBind))
            return null;
        if (!lhsBind.equals(rhsBind))
            return null;
        if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
            if (isLHSPre) {
                return Boolean.TRUE;
            }
            else {
                return Boolean.FALSE;
            }
        }
        else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper)) {
            if (isLHSPre) {
                return Boolean.FALSE;
            }
            else {
                return Boolean.TRUE;
            }
        }
        else {
            return null;
        }
    }

    /**
     * @param lhs
     * @param rhs
     * @return false [default], or true
     */
    private static boolean evaluateSpecialCaseCast(IXExpression lhs, IXExpression rhs) {
        /**
         * <ol>
         * <li> both lhs and rhs have non-null typeBinding
         * <li> lhs and rhs are primitive types
         * <li> lhs and rhs have different typeBinding
         * <li> collect all cast expressions of lhs and rhs
         * <li> foreach cast expression
         * <li> if get non-null bindings for e and t
         * <li> if both e and t are primitive types
         * <li> if it's narrowing primitive conversion
         * <li>     return true
         * <li> else return false
         * </ol>
         */
        IXTypeBinding ixtb0 = lhs.resolveTypeBinding();
        IXTypeBinding ixtb1 = rhs.resolveTypeBinding();

        if (XASTNodeUtil.isNullBinding(ixtb0) || XASTNodeUtil.isNullBinding(ixtb1))
            return false;
        if (ixtb0.equals(ixtb1))
            return false;
        // The cast check applies only when the two sides have different primitive types.
        if (!ixtb0.isPrimitive() || !ixtb1.isPrimitive())
            return false;

        //collect cast expressions
        List xces = lhs.findNodes(new int[] { IXASTNode.CAST_EXPRESSION });
        xces.addAll(rhs.findNodes(new int[] { IXASTNode.CAST_EXPRESSION }));
        // Any cast whose source or target binding is missing or non-primitive stops the scan with
        // false, even if a later cast narrows.
        for (Iterator iter = xces.iterator(); iter.hasNext();) {
            IXCastExpression xce = (IXCastExpression) iter.next();
            IXExpression xe = xce.getExpression();
            IXType xt = xce.getType();
            IXTypeBinding xeIXTB = xe.resolveTypeBinding();
            IXTypeBinding xtIXTB = xt.resolveBinding();
            if (XASTNodeUtil.isNullBinding(xeIXTB) || XASTNodeUtil.isNullBinding(xtIXTB))
                return false;
            if (!xeIXTB.isPrimitive() || !xtIXTB.isPrimitive())
                return false;
            if (isNarrowing(xeIXTB, xtIXTB))
                return true;
        }
        return false;
    }

    /**
     * A byte source never counts, and char and short count in both directions. For example, int to
     * char gives true, and int to long gives false.
     */
    private static boolean isNarrowing(IXTypeBinding from, IXTypeBinding to) {
        if (from.isShortType()) {
            if (to.isByteType() || to.isCharType())
                return true;
        }
        else if (from.isCharType()) {
            if (to.isByteType() || to.isShortType())
                return true;
        }
        else if (from.isIntegerType()) {
            if (to.isByteType() || to.isShortType() || to.isCharType())
                return true;
        }
        else if (from.isLongType()) {
            if (to.isByteType() || to.isShortType() || to.isCharType() || to.isIntegerType())
                return true;
        }
        else if (from.isFloatType()) {
            if (to.isByteType() || to.isShortType() || to.isCharType() || to.isIntegerType() || to.isLongType())
                return true;
        }
        else if (from.isDoubleType()) {
            if (to.isByteType() || to.isShortType() || to.isCharType() || to.isIntegerType() || to.isLongType()
                    || to.isFloatType())
                return true;
        }
        return false;
    }

    private static Boolean isComparisonToSelf(IXInfixExpression infixExpr) {
        IXBinding lhsVar;
        IXBinding rhsVar;
        IXExpression lhs = XDomUtil.findExpression(infixExpr.getLeftOperand());
        IXExpression rhs = XDomUtil.findExpression(infixExpr.getRightOperand());
        if (lhs == null || rhs == null)
            return null;
        /**
         * <ol>
         * <li> evaluate preincrement/prededrement
         * <li> evaluate postincrement/postdecrement
         * <li> assign lhsVar, if lhs is SimpleName
         * <li> assign rhsVar, if rhs is SimpleName
         * <li> if lhsVar and rhsVar are non-null bindings and equal
         * <li> evaluate cast expression special case: such that in (char)(i+1)!=i, (char)(i+1) and i have different variable types.
         * <li> if it's special case of cast expression
         * <li>   return null
         * <li> else
         * <li>   get operator
         * <li>   if operator == EQUALS, GREATER_EQUALS, LESS_EQUALS
         * <li>   return true
         * <li>   else if operator == NOT_EQUALS, LESS, GREATER
         * <li>   return false
         * <li> return null
         * </ol>
         */

        Boolean specialCase = evaluateSpecialCaseOnePreincrement(lhs, rhs, infixExpr.getOperator());
        if (specialCase != null)
            return specialCase;
        specialCase = evaluateSpecialCaseOnePostincrement(lhs, rhs, infixExpr.getOperator());
        if (specialCase != null)
            return specialCase;
        
        IXBinding tempVar;
        tempVar = null;
        if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
            tempVar = ((IXSimpleName) lhs).resolveBinding();
        }
        lhsVar = tempVar;
        tempVar = null;
        if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
            tempVar = ((IXSimpleName) rhs).resolveBinding();
        }
        rhsVar = tempVar;
        if (!XASTNodeUtil.isNullBinding(lhsVar) && !XASTNodeUtil.isNullBinding(rhsVar) && lhsVar.equals(rhsVar)) {
            // The operands before findExpression are passed here, so casts written around a name
            // are still visible. A narrowing cast means the two sides can differ even though they
            // name the same variable.
            boolean isSpecialCase = evaluateSpecialCaseCast(infixExpr.getLeftOperand(), infixExpr.getRightOperand());
            if (isSpecialCase)
                return null;
            IXInfixExpression.Operator oper = infixExpr.getOperator();
            if (IXInfixExpression.Operator.EQUALS.equals(oper) || IXInfixExpression.Operator.GREATER_EQUALS.equals(oper)
                    || IXInfixExpression.Operator.LESS_EQUALS.equals(oper)) {
                return Boolean.TRUE;
            }
            else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper) || IXInfixExpression.Operator.LESS.equals(oper)
                    || IXInfixExpression.Operator.GREATER.equals(oper)) {
                return Boolean.FALSE;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }

    }

    //for evaluation of comparison expressions
    //returns a Boolean, an UnknownVariableRanges or null
    private static Object evaluateComparison(IXInfixExpression expr) throws ValueCannotBeResolvedException {
        IXExpression lhs = expr.getLeftOperand();
        IXExpression rhs = expr.getRightOperand();

        if (lhs == null || rhs == null)
            throw new ValueCannotBeResolvedException(expr);

        // The result type is taken from the left operand only, and both sides are evaluated as
        // that kind.
        ExprEvaluateUtil.ResultType resultType = ExprEvaluateUtil.getResultType(lhs);

        IXExpression lhsVar = null;
        IXExpression rhsVar = null;
        Object lhsValue = null;
        Object rhsValue = null;

        // Self comparison is tried before any evaluation. "i >= i" yields TRUE and "i < i" yields
        // FALSE without knowing i.
        Boolean compToSelf = isComparisonToSelf(expr);
        if (compToSelf != null) {
            return compToSelf;
        }

        try {
            lhsValue = evaluate(lhs, resultType);
        }
        catch (VariableException e) {
            StaticLogger.debug("Cannot evaluate lhs"); //$NON-NLS-1$
            lhsVar = e.getVariableName();
        }

        try {
            rhsValue = evaluate(rhs, resultType);
        }
        catch (VariableException e) {
            StaticLogger.debug("Cannot evaluate rhs"); //$NON-NLS-1$
            rhsVar = e.getVariableName();
        }

        // Unknowns on both sides cannot be expressed as ranges of one variable, so the comparison
        // fails. With no unknown on either side, the whole comparison is evaluated directly, and a
        // VariableException there gives null.
        if (lhsVar != null && rhsVar != null) {
            throw new ValueCannotBeResolvedException(expr);
        }
        else if (lhsVar == null && rhsVar == null) {
            //No unknown variable on either side.
            //Evaluate the whole expression directly.
            try {
                return ExprEvaluateUtil.evaluateBoolean(expr);
            }
            catch (VariableException e) {
                return null;
            }
        }

        IXExpression var = null;//has to be set later.

        UnknownVariableRanges unknown;
        if (lhsVar != null) {
            var = lhsVar;
            // rhsValue is null when evaluate hits its default case. The comparison then returns
            // null instead of building ranges.
            if (rhsValue == null) {
                //no value to compare against
                return null;
            }
            // The last argument is true here and false below, matching whether the unknown sits on
            // the left or on the right of the operator.
            unknown = UnknownVariableRanges.getUnknownRanges(lhsVar, rhsValue, expr.getOperator(), true);
        }
        else {
            var = rhsVar;
            unknown = UnknownVariableRanges.getUnknownRanges(rhsVar, lhsValue, expr.getOperator(), false);
        }

        if (unknown == null)
            throw new ValueCannotBeResolvedException(expr);

        boolean isLength = false;

        //qualified name
        if (var.getNodeType() == IXASTNode.QUALIFIED_NAME) {
            IXQualifiedName name = (IXQualifiedName) var;
            IXName qualName = name.getQualifier();
            IXSimpleName sn = name.getName();
            // A qualified name counts only if it ends in length and its qualifier is a variable of
            // array type; otherwise the ranges are returned unchanged.
            if (!LENGTH.equals(sn.getIdentifier()))
                return unknown;
            IXBinding qualBind = qualName.resolveBinding();
            //variable binding
            if (!XASTNodeUtil.isNullBinding(qualBind) && qualBind.getKind() == IXBinding.VARIABLE) {
                IXTypeBinding type = ((IXVariableBinding) qualBind).getType();
                if (type.isArray()) {
                    isLength = true;
                }
            }
            if (isLength) {
                AbstractRanges ranges = unknown.getRanges();
                if (ranges.isIntegerRanges() || ranges.isDecimalRanges()) {
                    Number toValue = ((AbstractNumericRanges) ranges).getToValue();
                    // Only Long and Double upper bounds are tested; any other Number type keeps
                    // the ranges as they are.
                    if (toValue instanceof Long && (((Long) toValue).longValue() < 0L)) {
                        return Boolean.FALSE;
                    }
                    else if (toValue instanceof Double && (((Double) toValue).doubleValue() < 0.0)) {
                        return Boolean.FALSE;
                    }
                }
            }
        }
        //method invocation
        else if (var.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            IXMethodInvocation methInv = (IXMethodInvocation) var;
            IXMethodBinding mbind = methInv.resolveMethodBinding();
            if (XASTNodeUtil.isNullBinding(mbind))
                return unknown;
            String name = methInv.getName().getIdentifier();

            // length() counts only when declared by java.lang.String. size() counts when the
            // declaring type's hierarchy contains java.util.Collection, so Map.size() does not
            // qualify.
            if (LENGTH.equals(methInv.getName().getIdentifier())) {
                if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(mbind.getDeclaringClass().getQualifiedName()))
                    isLength = true;
            }
            if (SIZE.equals(name)) {
                IXTypeBinding declType = mbind.getDeclaringClass();
                List<IXTypeBinding> hier = declType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
                if (declType.isHierarchyContain(hier, "java.util.Collection")) //$NON-NLS-1$
                    isLength = true;
            }
        }

        if (isLength) {
            AbstractRanges ranges = unknown.getRanges();
            if (ranges.isIntegerRanges() || ranges.isDecimalRanges()) {
                Number toValue = ((AbstractNumericRanges) ranges).getToValue();
                if (toValue instanceof Long && (((Long) toValue).longValue() < 0L)) {
                    return Boolean.FALSE;
                }
                else if (toValue instanceof Double && (((Double) toValue).doubleValue() < 0.0)) {
                    return Boolean.FALSE;
                }
            }
        }

        return unknown;
    }

    /**
     * Ranges that hold for every value, or for none, collapse to a Boolean. Booleans, null and any
     * other object pass through unchanged.
     */
    private static Object simplifyResult(Object result) {
        Object resultValue;
        if ((result instanceof UnknownVariableRanges)) {
            AbstractRanges unknownRanges = ((UnknownVariableRanges) result).getRanges();
            if (unknownRanges.isAlwaysTrue()) {
                resultValue = Boolean.TRUE;
            }
            else if (unknownRanges.isAlwaysFalse()) {
                resultValue = Boolean.FALSE;
            }
            else
                resultValue = result;
        }
        else if (result instanceof Set) {
            // The always-true test runs first, so a set holding both an always-true and an
            // always-false member becomes TRUE.
            if (isAlwaysTrue((Set) result))
                resultValue = Boolean.TRUE;
            else if (isAlwaysFalse((Set) result))
                resultValue = Boolean.FALSE;
            else
                resultValue = result;
        }
        else {
            resultValue = result;
        }
        return resultValue;
    }

    /**
     * Returns true if any member's ranges are always true. Unresolved markers are ignored, and an
     * empty set gives false.
     */
    private static boolean isAlwaysTrue(Set varRangesSet) {
        for (Iterator iter = varRangesSet.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof UnknownVariableRanges) {
                AbstractRanges varRange = ((UnknownVariableRanges) obj).getRanges();
                if (varRange.isAlwaysTrue())
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns true if any member's ranges are always false. Unresolved markers are ignored, and an
     * empty set gives false.
     */
    private static boolean isAlwaysFalse(Set varRangesSet) {
        for (Iterator iter = varRangesSet.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof UnknownVariableRanges) {
                AbstractRanges varRange = ((UnknownVariableRanges) obj).getRanges();
                if (varRange.isAlwaysFalse())
                    return true;
            }
        }

        return false;
    }
}
