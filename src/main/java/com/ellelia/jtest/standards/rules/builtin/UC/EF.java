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
    private static final String FINALIZE = "finalize";

    public EF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new EFChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        /* method declarations */
        return new int[] { 31 };
    }

    private final class EFChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
                IXASTNode javaNode) throws Exception {
            // At most one error is added for each method declaration.
            List<JtestError> errors = new ArrayList<JtestError>();
            IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javaNode;

            /* A finalize() body containing none of these node types is reported. */
            int[] nodeTypes = { 1, 2, 4, 6, 10, 12, 16, 17, 18, 19, -125, 70, 22, 23, -126, 24, 25, 27, 62, 104, 30, 86,
                    32, 103, 41, 43, 46, 47, 48, 49, 100, 50, 51, -129, 102, 52, 53, 54, 61, 101 };

            if (xMethodDeclaration.getName().getIdentifier().equals(FINALIZE)) {
                // Overloads that take parameters are not the finalizer and are ignored.
                if (xMethodDeclaration.parameters().size() == 0) {
                    IXBlock xBody = xMethodDeclaration.getBody();
                    // A method without a body, such as an abstract or native one, is not reported.
                    if (xBody != null && (xBody.findNodes(nodeTypes).size() == 0)) {
                        errors.add(new JtestError(getPosition(xMethodDeclaration.getName()),
                                getErrorMessage(1)));
                    }
                }
            }

            if (errors.size() > 0) {
            	node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }
}
