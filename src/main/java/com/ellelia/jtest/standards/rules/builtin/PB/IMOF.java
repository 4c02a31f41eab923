/*
 * Reports an int multiplication whose product is then widened to long, where the multiplication
 * may overflow before the widening. The framework hands each infix expression to
 * NodeChecker.check, which requires, in order, a `*` operator, an int result type, a long-typed
 * context from isContextReturnLong, and at least one non-final variable among the expression's
 * names. A match stores a JtestError under the node's "ERROR" attribute, and the check returns
 * TRUE. The shared DefaultJavaSingleErrorDisplay installed in build is then used for display.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Arrays;
import java.util.List;

/**
 * 避免int运算结果转换为long
 */
public class IMOF extends JavaRule{

    // infix expressions
    private static final int[] _NODE_TYPES = new int[] {IXASTNode.INFIX_EXPRESSION};
    /**
     * Assignments which accept signature int operator int for long type
     */
    private static final List<IXAssignment.Operator> ASSIGNMENT_OPERATORS = Arrays.asList(new IXAssignment.Operator[] {
        IXAssignment.Operator.TIMES_ASSIGN,
        IXAssignment.Operator.ASSIGN
    });

    public IMOF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Only infix expressions become head nodes, so check never receives any other node type.
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return _NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // One checker and one single-error display are attached to every infix head node.
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    /**
     * Each filter returns FALSE as soon as it fails, so the cheap operator test runs before any
     * binding is resolved.
     */
    private class NodeChecker implements IJavaNodeChecker{

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            // The cast holds because getHeadNodeTypes registers only infix expressions.
            IXInfixExpression infixExpression = (IXInfixExpression)javaNode;
            // check operator
            if (!IXInfixExpression.Operator.TIMES.equals(infixExpression.getOperator())) {
                return ICheckerType.FALSE;
            }
            // check type
            IXTypeBinding typeBinding = infixExpression.resolveTypeBinding();
            // A product typed int means both operands promote to int. For example, int `a * b`
            // passes, while `a * 2L` is already long and is skipped. An unresolved binding also
            // skips the expression.
            if (isNullBinding(typeBinding)
                    || !IJavaCommonTypeNames.PRIMITIVE_INT.equals(typeBinding.getQualifiedName2())) {
                return ICheckerType.FALSE;
            }
            // check parent
            if (!isContextReturnLong(infixExpression)) {
                // The same int product is harmless unless its value is used where a long is
                // expected.
                return ICheckerType.FALSE;
            }
            // check necessary condition: at least one variable is not final
            boolean hasNonFinalVariable = false;
            // Every simple name under the expression is collected, including names inside nested
            // operands, and each is tested only if it names a variable.
            List<IXSimpleName> sNames = infixExpression.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
            for (IXSimpleName sName : sNames) {
                if (sName.isVariable()) {
                    IXBinding sNameBinding = sName.resolveBinding();
                    // One non-final variable is enough. With `final int K`, `long v = K * n;` is
                    // reported because n is not final, whereas `K * K2` with both final is not.
                    // Names whose binding is null are passed over.
                    if (!isNullBinding(sNameBinding) && !XModifierUtil.isFinal(sNameBinding.getModifiers())) {
                        hasNonFinalVariable = true;
                        break;
                    }
                }
            }
            // error occurs
            if (hasNonFinalVariable) {
                // The error spans the whole multiplication, and the expression's source text fills
                // the message's first argument.
                node.setAttribute("ERROR", new JtestError(getPosition(infixExpression),
                        getErrorMessage(1, infixExpression.toString())));
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }

        /**
         * Returns true only when the parent, with parentheses skipped by
         * getRidOfParenthesizedExpressionParent, is one of three long contexts. These are a long
         * variable declaration, a `=` or `*=` assignment of long type, or a return from a method
         * or lambda returning long. Every other parent, such as a method argument, yields false.
         */
        private boolean isContextReturnLong(IXInfixExpression infixExpression) {
            boolean isLong = false;
            // check parent
            IXASTNode context = infixExpression.getRidOfParenthesizedExpressionParent();
            // Example: `long total = count * size;` puts the product directly in a fragment whose
            // variable type is long.
            if (context.getNodeType()==IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
                IXVariableDeclarationFragment variableFrag = (IXVariableDeclarationFragment)context;
                IXVariableBinding variableBinding = variableFrag.resolveBinding();
                // variable has type binding and its type binding is a long type
                if (!isNullBinding(variableBinding)
                        && IJavaCommonTypeNames.PRIMITIVE_LONG.equals(variableBinding.getType().getQualifiedName2())) {
                    isLong = true;
                }
            } else if (context.getNodeType()==IXASTNode.ASSIGNMENT) {
                // Only ASSIGN and TIMES_ASSIGN count, so `total = count * size` and `total *=
                // count * size` on a long total qualify, while `total += count * size` does not.
                IXAssignment assignment = (IXAssignment)context;
                // check if accept signature int operator int for long type
                if (ASSIGNMENT_OPERATORS.contains(assignment.getOperator())) {
                    IXTypeBinding ixTypeBinding = assignment.resolveTypeBinding();
                    if (!isNullBinding(ixTypeBinding)
                            && IJavaCommonTypeNames.PRIMITIVE_LONG.equals(ixTypeBinding.getQualifiedName2())) {
                        isLong = true;
                    }
                }
            } else if (context.getNodeType()==IXASTNode.RETURN_STATEMENT) {
                // check return type of enclosing method or lambda
                IXReturnStatement returnStatement = (IXReturnStatement)context;
                // The product is returned from the nearest method or lambda, whose return type
                // must be long, so its int value is widened on return.
                IXASTNode enclosing = returnStatement.getEnclosingNode(new int[] {IXASTNode.METHOD_DECLARATION, IXASTNode.LAMBDA_EXPRESSION});
                // Stays null when no enclosing method or lambda is found, and the null check below
                // then leaves isLong false.
                IXTypeBinding retTypeBinding = null;
                // A lambda's return type comes from its resolved method binding. For `LongSupplier
                // s = () -> { return a * b; };` that type is long.
                if (enclosing instanceof IXLambdaExpression) {
                    IXMethodBinding lambdaBinding = ((IXLambdaExpression)enclosing).resolveMethodBinding();
                    retTypeBinding = isNullBinding(lambdaBinding) ? null : lambdaBinding.getReturnType();
                } else if (enclosing != null) {
                    IXType retType = ((IXMethodDeclaration)enclosing).getReturnType2();
                    retTypeBinding = retType.resolveBinding();
                }
                if (!isNullBinding(retTypeBinding)
                        && IJavaCommonTypeNames.PRIMITIVE_LONG.equals(retTypeBinding.getQualifiedName2())) {
                    isLong = true;
                }
            }

            // Stays false when no branch matched or when a required binding could not be resolved.
            return isLong;
        }

    }
}
