/*
 * Flags instanceof tests whose checked type is already the left expression's static type or one of
 * its supertypes. Both the plain form and the pattern form with a type pattern are handled. The
 * checker resolves type bindings for both sides and gives up if either can't be resolved. It then
 * collects every qualified name reachable from the left type through superclasses and interfaces
 * into a table. A hit on the right type's qualified name records a JtestError under ERROR, placed
 * at the right operand, with the message chosen by whether the left side is a variable reference.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Hashtable;

// Optimization part - Unnecessary "instanceof" Operator
public final class UISO extends JavaRule {

    // plain and pattern instanceof expression nodes
    private final static int[] HEAD_NODES = {IXASTNode.INSTANCEOF_EXPRESSION, IXASTNode.PATTERN_INSTANCEOF_EXPRESSION};

    public UISO(JtestRuleTemplate rule_template) {
        super(rule_template);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new InstanceofChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    private final class InstanceofChecker implements IJavaNodeChecker {

        InstanceofChecker() {
        }

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            IXExpression leftOp;
            IXTypeBinding leftOpBinding;
            IXType rightOp;
            // INSTANCEOF_EXPRESSION is the plain form; the other head type is the pattern form,
            // whose checked type is taken from the pattern variable of a type pattern.
            if (javaNode.getNodeType() == IXASTNode.INSTANCEOF_EXPRESSION) {
                IXInstanceofExpression instanceofExpression = (IXInstanceofExpression) javaNode;
                leftOp = instanceofExpression.getLeftOperand();
                leftOpBinding = leftOp.resolveTypeBinding();
                rightOp = instanceofExpression.getRightOperand();
            } else {
                IXPatternInstanceOfExpression patternInstanceOfExpression = (IXPatternInstanceOfExpression) javaNode;
                leftOp = patternInstanceOfExpression.getLeftOperand();
                leftOpBinding = leftOp.resolveTypeBinding();
                // Pattern forms other than a type pattern have no single checked type here and are
                // left unflagged.
                if (!(patternInstanceOfExpression.getPattern() instanceof IXTypePattern)) {
                    return ICheckerType.FALSE;
                }
                IXTypePattern typePattern = (IXTypePattern) patternInstanceOfExpression.getPattern();
                rightOp = typePattern.getPatternVariable().getType();
            }
            IXTypeBinding rightOpBinding = rightOp.resolveBinding();
            // If either binding is unresolved, the hierarchy can't be walked, so the expression is
            // not flagged.
            if (isNullBinding(leftOpBinding) || isNullBinding(rightOpBinding)) {
                return ICheckerType.FALSE;
            }
            // Only the keys matter: each value is an empty string used as a presence marker, so a
            // type reached twice through different paths is simply stored again.
            Hashtable<String, String> table = new Hashtable<String, String>();
            listTypeList(table, leftOpBinding);
            // Example: for String s the walk enters java.lang.String, java.lang.Object and
            // String's interfaces such as java.lang.CharSequence. So s instanceof CharSequence is
            // flagged, and s instanceof Integer is not.
            if (table.get(rightOpBinding.getQualifiedName()) != null) {
                // Parentheses are stripped so (s) instanceof T is judged on s, and its text
                // appears in the message without them.
                IXExpression lhs = leftOp.getRidOfParenthesizedExpression();
                // Message 1 covers names and field accesses, message 2 any other expression such
                // as a method call; both receive the stripped left side's text.
                int errIndex = isVariable(lhs) ? 1 : 2;
                node.setAttribute("ERROR", new JtestError(getPosition(rightOp), getErrorMessage(errIndex, lhs.toString())));
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }

        /**
         * Only the four name and field-access node types count; array accesses, casts and calls do
         * not.
         */
        private boolean isVariable(IXExpression expression) {
            // name and field access node types
            if (expression.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS || expression.getNodeType() == IXASTNode.SIMPLE_NAME
                    || expression.getNodeType() == IXASTNode.QUALIFIED_NAME
                    || expression.getNodeType() == IXASTNode.FIELD_ACCESS) {
                return true;
            }
            return false;
        }

        /**
         * Recursive depth-first walk that stops at a null binding or at a binding without a
         * qualified name. In the second case that type's own supertypes are not visited either.
         */
        private void listTypeList(Hashtable<String, String> table, IXTypeBinding typeBinding) {
            if (table == null || typeBinding == null) {
                return;
            }
            String typeQName = typeBinding.getQualifiedName();
            if (typeQName == null) {
                return;
            }
            // The type itself is entered first, so testing against the left side's own type also
            // matches.
            table.put(typeQName, "");
            IXTypeBinding bindingSuperclass = typeBinding.getSuperclass();
            listTypeList(table, bindingSuperclass);
            IXTypeBinding[] typeBindingInterfaces = typeBinding.getInterfaces();
            for (IXTypeBinding itb : typeBindingInterfaces) {
                listTypeList(table, itb);
            }
        }
    }

}
