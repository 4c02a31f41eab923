/*
 * Reports calls to String.replaceAll(regex, replacement) whose pattern argument is a constant
 * string containing no regex construct. The rule attaches ReplaceAllChecker to method invocation
 * nodes. The checker confirms through the resolved binding that the call is the two-parameter
 * String.replaceAll. It then takes the first argument's text from a string literal or a constant
 * evaluation, collapses doubled backslashes and scans the result with isLiteralValue. When the
 * scan finds no construct, a JtestError quoting the uncollapsed text is stored under the node's
 * ERROR attribute and check returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

public class SRA extends JavaRule implements IJtestLogger
{
    /**
     * check casts every node it receives to IXMethodInvocation, which relies on this list naming
     * only method invocations.
     */
    private static final int[] HEAD_NODES = { IXASTNode.METHOD_INVOCATION };

    public SRA(final JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected void build(final Node headNode)
    {
        headNode.setNodeChecker(new ReplaceAllChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return HEAD_NODES;
    }

    private final class ReplaceAllChecker implements IJavaNodeChecker, IJtestLogger
    {
        @Override
        public CheckType.CType check(final Node node, final IXASTNode javanode)
        {
            IXMethodInvocation xmi = (IXMethodInvocation) javanode;
            // Any other call, including an unresolved one or a different replaceAll overload,
            // falls through to FALSE.
            if (isStringReplaceAll(xmi)) {
                IXExpression xe = xmi.arguments().get(0);
                // For the literal a\\.b written in source, the escaped text keeps both
                // backslashes, and the collapse below turns it into a\.b.
                String sStringArgument = getStringValue(xe);
                // A null literal or an argument that does not evaluate to a constant string gives
                // null; the call is logged and not reported.
                if (sStringArgument == null) {
                    warn("SRA: sStringArgument is null");
                    return FALSE;
                }
                // The text before collapsing is kept for the message, so the report shows the
                // pattern as written in source.
                String sMemoryToError = sStringArgument;
                // Collapse escaped backslashes before scanning the pattern
                sStringArgument = sStringArgument.replace("\\\\", "\\");
                if (sStringArgument != null && isLiteralValue(sStringArgument)) {
                    // Each whitespace character, such as a tab or line break, becomes a single
                    // space before the text goes into the message.
                    sMemoryToError = sMemoryToError.replaceAll("\\s", " ");
                    // The error points at the pattern argument rather than at the whole call.
                    JtestError error = new JtestError(getPosition(xe), getErrorMessage(1, sMemoryToError));
                    node.setAttribute("ERROR", error);
                    return TRUE;
                }
            }
            return FALSE;
        }

        /**
         * Literals give their escaped source text; other expressions are evaluated by
         * ExprEvaluateUtil and count only when the result is a String.
         */
        private String getStringValue(final IXExpression xExpr)
        {
            int nodeType = xExpr.getNodeType();
            if (nodeType == IXASTNode.STRING_LITERAL) {
                return ((IXStringLiteral) xExpr).getEscapedValue();
            }
            if (nodeType == IXASTNode.NULL_LITERAL) {
                return null;
            }
            Object o = ExprEvaluateUtil.evaluateString(xExpr);
            if (o instanceof String) {
                return (String) o;
            }
            return null;
        }

        /**
         * Returns true when no character acts as a regex construct, using isEscaped to track
         * whether a backslash is still pending. An escaped letter or digit from the first group,
         * or an unescaped metacharacter, ends the scan with false. So \. and \\ pass, while . and
         * \d fail; characters in no group leave the flag unchanged.
         */
        private boolean isLiteralValue(final String value)
        {
            boolean isEscaped = false;
            char[] array = value.toCharArray();
            for (int i = 0; i < array.length; i++) {
                switch (array[i]) {
                case 'A':
                case 'G':
                case 'S':
                case 'Z':
                case 'b':
                case 'B':
                case 'd':
                case 'D':
                case 'E':
                case 'w':
                case 'W':
                case 'p':
                case 'P':
                case 's':
                case 'z':
                case 'Q':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9': {
                    if (isEscaped) { // A '\' before any of these chars makes a regex construct.
                        return false;
                    }
                    isEscaped = false;
                    break;
                }
                case '\\': {
                    // Two backslashes in a row cancel out, so \\ is an escaped backslash and the
                    // character after it is not escaped.
                    isEscaped = !isEscaped;
                    break;
                }
                case '$':
                case '(':
                case ')':
                case '*':
                case '+':
                case '.':
                case '?':
                case '[':
                case ']':
                case '^':
                case '{':
                case '|':
                case '}': {
                    // An unescaped metacharacter makes the string a real pattern; an escaped one
                    // is a literal character and clears the pending escape.
                    if (!isEscaped) {
                        return false;
                    }
                    isEscaped = false;
                    break;
                }
                }
            }
            // Also reached for the empty string, which therefore counts as literal.
            return true;
        }

        /**
         * The binding decides, not the text of the call: the method must be named replaceAll, be
         * declared in java.lang.String and take two parameters. An unresolved binding gives false.
         */
        private boolean isStringReplaceAll(final IXMethodInvocation xmi)
        {
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if (!isNullBinding(ixmb)) {
                String name = ixmb.getName();
                String qn = ixmb.getDeclaringClass().getQualifiedName2();
                if ("replaceAll".equals(name) && IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)
                        && ixmb.getParameterTypes().length == 2) {
                    return true;
                }
            }
            return false;
        }
    }
}
