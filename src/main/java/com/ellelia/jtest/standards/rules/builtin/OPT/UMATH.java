/*
 * Flags calls to java.lang.Math methods whose result is fixed because the argument is a constant,
 * or zero, or zero or one. The checker resolves the call's binding and keeps only methods declared
 * in Math with at least one argument. It then dispatches on the method name to one of three
 * predicates: any numeric constant, exactly zero, or zero-or-one. A matching predicate saves the
 * argument's text in a node attribute. MathError later reads those attributes to build the
 * message, so checker and display must agree on the VALUE and VALUE_2 keys.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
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

// Optimization part - Unnecessary Use of Math methods Class
public final class UMATH extends JavaRule {

    // method invocation nodes
    private final static int[] METH_INVS = { IXASTNode.METHOD_INVOCATION };

    private final static double ONE   = 1.0;
    /**
     * Attribute key for the matched argument text; VALUE_2 holds the second argument of atan2.
     */
    private final static String VALUE = "VALUE";
    private final static String VALUE_2 = VALUE +"_2";
    /**
     * Compared in both the checker and MathError, so the two-argument check and the two-value
     * message apply to the same method.
     */
    private final static String ATAN2 = "atan2";

    public UMATH(JtestRuleTemplate template) {
        super(template);
    }

    @Override
    protected void build(Node headNode) {
        headNode.setNodeChecker(new MathChecker());
        headNode.setErrorDisplay(new MathError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return METH_INVS;
    }

    /**
     * Static nested class with no rule instance state; its findings reach MathError only through
     * the node's attributes.
     */
    private static final class MathChecker implements IJavaNodeChecker {

        private static final String MATH = "java.lang.Math";

        // node type of number literals
        private static final int NUMBER_LITERAL = 34;

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXMethodInvocation methInv = (IXMethodInvocation)javanode;
            IXMethodBinding methBind = methInv.resolveMethodBinding();
            // A call whose method binding can't be resolved is skipped.
            if (isNullBinding(methBind)) {
                return ICheckerType.FALSE;
            }
            IXTypeBinding declClass = methBind.getDeclaringClass();
            String name = declClass.getQualifiedName();
            // Only methods declared by Math itself count; a same-named method on another class,
            // StrictMath included, does not match this exact name.
            if (!MATH.equals(name)) {
                return ICheckerType.FALSE;
            }
            List<IXExpression> args = methInv.arguments();
            // Zero-argument calls such as Math.random() have nothing to test and are skipped here,
            // which also guards the args.get(0) below.
            if (args.size() == 0) {
                return ICheckerType.FALSE;
            }
            CheckType.CType retVal = ICheckerType.FALSE;
            // Parentheses around the first argument are stripped so Math.sqrt((1)) is read as the
            // literal 1. The second argument of atan2 is used as written.
            IXExpression expr = args.get(0).getRidOfParenthesizedExpression();
            name = methInv.getName().getIdentifier();
            // Each name maps to the values that make the call trivial. abs and the rounding
            // methods accept any constant. Trigonometric, hyperbolic and angle-conversion methods
            // need zero. Names not listed leave retVal FALSE.
            if ("abs".equals(name)) {
                retVal = isConstant(expr, node);
            }else if ("acos".equals(name)) {
                retVal = isZeroOrOne(expr, node);
            }else if ("asin".equals(name)) {
                retVal = isZeroOrOne(expr, node);
            }else if ("atan".equals(name)) {
                retVal = isZeroOrOne(expr, node);
            }else if (ATAN2.equals(name)) {
                // atan2 is flagged only when both arguments are zero; reading index 1 relies on
                // the two parameters Math.atan2 declares.
                IXExpression expr2 = args.get(1);
                retVal = isZero(expr, expr2, node);
            }else if ("cbrt".equals(name)) {
                retVal = isZeroOrOne(expr, node);
            }else if ("ceil".equals(name)) {
                retVal = isConstant(expr, node);
            }else if ("cos".equals(name)) {
                retVal = isZero(expr, node);
            }else if ("cosh".equals(name)) {
                retVal = isZero(expr, node);
            }else if ("exp".equals(name)) {
                retVal = isZeroOrOne(expr, node);
            }else if ("expm1".equals(name)) {
                retVal = isZero(expr, node);
            }else if ("floor".equals(name)) {
                retVal = isConstant(expr, node);
            }else if ("log".equals(name)) {
                retVal = isZeroOrOne(expr, node);
            }else if ("log10".equals(name)) {
                retVal = isZeroOrOne(expr, node);
            }else if ("rint".equals(name)) {
                retVal = isConstant(expr, node);
            }else if ("round".equals(name)) {
                retVal = isConstant(expr, node);
            }else if ("sin".equals(name)) {
                retVal = isZero(expr, node);
            }else if ("sinh".equals(name)) {
                retVal = isZero(expr, node);
            }else if ("sqrt".equals(name)) {
                retVal = isZeroOrOne(expr, node);
            }else if ("tan".equals(name)) {
                retVal = isZero(expr, node);
            }else if ("tanh".equals(name)) {
                retVal = isZero(expr, node);
            }else if ("toDegrees".equals(name)) {
                retVal = isZero(expr, node);
            }else if ("toRadians".equals(name)) {
                retVal = isZero(expr, node);
            }
            return retVal;
        }

        /**
         * A number literal is accepted without evaluation, and its source token is saved. Any
         * other expression counts only if ExprEvaluateUtil can fold it to a number, in which case
         * the Number's toString form is saved.
         */
        private static CheckType.CType isConstant(IXExpression expr, Node node) {
            if (expr.getNodeType() == NUMBER_LITERAL) {
                node.setAttribute(VALUE, ((IXNumberLiteral)expr).getToken());
                return ICheckerType.TRUE;
            }else {
                try {
                    Number value = ExprEvaluateUtil.evaluateNumeric(expr);
                    node.setAttribute(VALUE, value.toString());
                    return ICheckerType.TRUE;
                }catch (ValueCannotBeResolvedException | VariableException e) {
                    // Unresolvable or variable-dependent arguments are logged at debug level and
                    // fall through to FALSE.
                    StaticLogger.debug(e.getMessage());
                }
            }
            return ICheckerType.FALSE;
        }

        /**
         * Both arguments must be zero. Because && short-circuits, a nonzero first argument means
         * the second is never tested and VALUE_2 is not set.
         */
        private static CheckType.CType isZero(IXExpression expr, IXExpression expr2, Node node) {
            if (ICheckerType.TRUE.equals(isZero(expr, node, VALUE))
                    && ICheckerType.TRUE.equals(isZero(expr2, node, VALUE_2))){
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

        /**
         * Same test as the three-argument overload below, with the attribute fixed to VALUE.
         */
        private static CheckType.CType isZero(IXExpression expr, Node node) {
            if (expr.getNodeType() == NUMBER_LITERAL) {
                IXNumberLiteral nl = (IXNumberLiteral)expr;
                String token = nl.getToken();
                Double doubObj = ExprEvaluateUtil.getDoubleFromString(token);
                // A token that can't be converted to a double ends the test with FALSE.
                if (doubObj == null) {
                    return ICheckerType.FALSE;
                }
                double val = doubObj.doubleValue();
                // Double.compare treats -0.0 as different from 0.0, so only a token that parses to
                // positive zero matches.
                if (Double.compare(val, 0.0) == 0) {
                    node.setAttribute(VALUE, token);
                    return ICheckerType.TRUE;
                }
            }else {
                try {
                    Number value = ExprEvaluateUtil.evaluateNumeric(expr);
                    double val = value.doubleValue();
                    if (Double.compare(val, 0.0) == 0) {
                        node.setAttribute(VALUE, value.toString());
                        return ICheckerType.TRUE;
                    }
                }catch (VariableException|ValueCannotBeResolvedException e) {
                    return ICheckerType.FALSE;
                }
            }
            return ICheckerType.FALSE;
        }

        /**
         * attrName lets atan2 save its two arguments under separate keys, VALUE and VALUE_2.
         */
        private static CheckType.CType isZero(IXExpression expr, Node node, String attrName) {
            if (expr.getNodeType() == NUMBER_LITERAL) {
                IXNumberLiteral nl = (IXNumberLiteral)expr;
                String token = nl.getToken();
                Double doubObj = ExprEvaluateUtil.getDoubleFromString(token);
                if (doubObj == null) {
                    return ICheckerType.FALSE;
                }
                double val = doubObj.doubleValue();
                if (Double.compare(val, 0.0) == 0) {
                    node.setAttribute(attrName, token);
                    return ICheckerType.TRUE;
                }
            }else {
                try {
                    Number value = ExprEvaluateUtil.evaluateNumeric(expr);
                    double val = value.doubleValue();
                    if (Double.compare(val, 0.0) == 0) {
                        node.setAttribute(attrName, value.toString());
                        return ICheckerType.TRUE;
                    }
                }catch (ValueCannotBeResolvedException | VariableException e) {
                    return ICheckerType.FALSE;
                }
            }
            return ICheckerType.FALSE;
        }

     /**
      * Example: Math.sqrt(1) parses to 1.0, which equals ONE, so VALUE is set to the token 1 and
      * the call is flagged. Math.sqrt(4) matches neither value and returns FALSE.
      */
     @SuppressWarnings({ "boxing", "unboxing" })
    private static CheckType.CType isZeroOrOne(IXExpression expr, Node node) {
            if (expr.getNodeType() == NUMBER_LITERAL) {
                IXNumberLiteral nl = (IXNumberLiteral)expr;
                String token = nl.getToken();
                Double doubObj = ExprEvaluateUtil.getDoubleFromString(token);
                if (doubObj == null) {
                    return ICheckerType.FALSE;
                }
                double val = doubObj.doubleValue();
                if (Double.compare(val, 0.0) == 0 || Double.compare(val, ONE) == 0) {
                    node.setAttribute(VALUE, token);
                    return ICheckerType.TRUE;
                }
            }else {
                try {
                    Number value = ExprEvaluateUtil.evaluateNumeric(expr);
                    double val = value.doubleValue();
                    if (Double.compare(val, 0.0) == 0 || Double.compare(val, ONE) == 0) {
                        node.setAttribute(VALUE, value.toString());
                        return ICheckerType.TRUE;
                    }
                }catch (ValueCannotBeResolvedException | VariableException e) {
                    return ICheckerType.FALSE;
                }
            }
            return ICheckerType.FALSE;
        }

    }

    /**
     * Builds one error per flagged call from the attributes the checker left on the node.
     */
    private final class MathError implements IJavaErrorDisplay {

        MathError() {
        }

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
            // Only the first node in the list is read, and it is cast to a method invocation.
            IXMethodInvocation methInv = (IXMethodInvocation)javanodes.get(0);
            String methName = methInv.getName().getIdentifier();
            final JtestError err;
            // Every TRUE path in the checker sets VALUE, so it is present for each flagged call.
            String value = (String)node.getAttribute(VALUE);
            if (ATAN2.equals(methName)) {
                String value2 = (String)node.getAttribute(VALUE_2);
                // Message 2 takes the method name and both argument values; message 1 below takes
                // the name and the single value.
                err = new JtestError(getPosition(methInv), getErrorMessage(2, methName, value, value2));
            }else {
                err = new JtestError(getPosition(methInv), getErrorMessage(1, methName, value));
            }
            // The single error is wrapped in the list form the display interface returns.
            return toJtestErrorArray(err);
        }

    }

}
