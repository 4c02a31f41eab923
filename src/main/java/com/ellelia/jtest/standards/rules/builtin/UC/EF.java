/*
 * Flags finalize methods that do nothing of substance. The framework passes each method
 * declaration to EFChecker, which keeps only those named finalize with no parameters. It then
 * looks in the body for any node of a fixed list of types. When none is found, one error is placed
 * on the method name and stored under "ERRORS" for the list-based error display set up in build.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a zero-argument finalize() whose body contains none of the node types listed in check.
 */
public class EF extends JavaRule {
    /**
     * Compared only with the method's simple identifier, so modifiers and return type play no part
     * in matching.
     */
    private static final String FINALIZE = "finalize";

    public EF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Pairs the list-style DefaultJavaErrorDisplay with the "ERRORS" attribute that check stores
     * as a list.
     */
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new EFChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        /* method declarations */
        return new int[] { IXASTNode.METHOD_DECLARATION };
    }

    /**
     * Non-static inner class, so it can call the rule's getPosition and getErrorMessage.
     */
    private final class EFChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
                IXASTNode javaNode) throws Exception {
            // At most one error is added for each method declaration.
            List<JtestError> errors = new ArrayList<JtestError>();
            // The cast holds because getHeadNodeTypes limits head nodes to method declarations.
            IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javaNode;

            /* A finalize() body containing none of these node types is reported. */
            int[] nodeTypes = { IXASTNode.ANONYMOUS_CLASS_DECLARATION, IXASTNode.ARRAY_ACCESS,
                    IXASTNode.ARRAY_INITIALIZER, IXASTNode.ASSERT_STATEMENT, IXASTNode.BREAK_STATEMENT,
                    IXASTNode.CATCH_CLAUSE, IXASTNode.CONDITIONAL_EXPRESSION, IXASTNode.CONSTRUCTOR_INVOCATION,
                    IXASTNode.CONTINUE_STATEMENT, IXASTNode.DO_STATEMENT, -125, IXASTNode.ENHANCED_FOR_STATEMENT,
                    IXASTNode.FIELD_ACCESS, IXASTNode.FIELD_DECLARATION, -126, IXASTNode.FOR_STATEMENT,
                    IXASTNode.IF_STATEMENT, IXASTNode.INFIX_EXPRESSION, IXASTNode.INSTANCEOF_EXPRESSION,
                    IXASTNode.PATTERN_INSTANCEOF_EXPRESSION, IXASTNode.LABELED_STATEMENT, IXASTNode.LAMBDA_EXPRESSION,
                    IXASTNode.METHOD_INVOCATION, IXASTNode.RECORD_DECLARATION, IXASTNode.RETURN_STATEMENT,
                    IXASTNode.SIMPLE_TYPE, IXASTNode.SUPER_CONSTRUCTOR_INVOCATION, IXASTNode.SUPER_FIELD_ACCESS,
                    IXASTNode.SUPER_METHOD_INVOCATION, IXASTNode.SWITCH_CASE, IXASTNode.SWITCH_EXPRESSION,
                    IXASTNode.SWITCH_STATEMENT, IXASTNode.SYNCHRONIZED_STATEMENT, -129, IXASTNode.TEXT_BLOCK,
                    IXASTNode.THIS_EXPRESSION, IXASTNode.THROW_STATEMENT, IXASTNode.TRY_STATEMENT,
                    IXASTNode.WHILE_STATEMENT, IXASTNode.YIELD_STATEMENT };

            // The match is exact and case-sensitive, so names such as Finalize or finalizeAll are
            // skipped.
            if (xMethodDeclaration.getName().getIdentifier().equals(FINALIZE)) {
                // Overloads that take parameters are not the finalizer and are ignored.
                if (xMethodDeclaration.parameters().size() == 0) {
                    // For example, an empty body "{ }" yields no nodes and is reported. "{
                    // super.finalize(); }" contains a super method invocation and is not.
                    IXBlock xBody = xMethodDeclaration.getBody();
                    // A method without a body, such as an abstract or native one, is not reported.
                    if (xBody != null && (xBody.findNodes(nodeTypes).size() == 0)) {
                        // The position covers only the method name, not the whole declaration.
                        errors.add(new JtestError(getPosition(xMethodDeclaration.getName()),
                                getErrorMessage(1)));
                    }
                }
            }

            // The node gets TRUE and the attribute only when an error was added; otherwise it gets
            // FALSE and no attribute.
            if (errors.size() > 0) {
            	node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }
}
