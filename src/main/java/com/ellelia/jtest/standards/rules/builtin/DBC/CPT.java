/*
 * Reports methods whose Javadoc has a @post tag that RulesUtil.isJavadocNotNull accepts, but whose
 * body still contains a return of the literal null. The framework hands each METHOD_DECLARATION
 * head node to PostChecker, which first rules out bodiless methods and methods without Javadoc,
 * then scans the @post tags, and only then looks at the return statements. When the checker
 * answers TRUE, PostError turns the same declaration into one error placed at the method name.
 */
package com.ellelia.jtest.standards.rules.builtin.DBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/**
 * Reports methods whose @post contract promises a non-null result
 * but which contain a 'return null'.
 */
public class CPT extends JavaRule {
    
    // method declarations
    private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION };

    /**
     * Creates new check rule instance.
     *
     * @param rule_template rule template
     */
    public CPT(JtestRuleTemplate rule_template) {
        super(rule_template);
    }

    /** @see JavaRule#build */
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        head_node.setNodeChecker(new PostChecker());
        head_node.setErrorDisplay(new PostError());
    }

    /** @see JavaRule#getHeadNodeTypes */
    protected int[] getHeadNodeTypes() {
        // Only method declarations are offered to PostChecker, so the cast to IXMethodDeclaration
        // in check relies on this list.
        return HEAD_NODES;
    }


    public final static class PostChecker implements IJavaNodeChecker {
        public final CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
            boolean containsNotNull = false;

            IXMethodDeclaration methDecl = (IXMethodDeclaration) javanode;

            IXBlock body = methDecl.getBody();

            // If the method is abstract, then there is no implementation
            if (methDecl.getBody() == null) {
                // A method with no body has nothing that could return null, and hasReturnNull
                // needs a non-null block, so this check must come before that call.
                return ICheckerType.FALSE;
            }
            
            IXJavadoc javadoc = methDecl.getJavadoc();
            if (javadoc == null) {
                return ICheckerType.FALSE;
            }
            // Several @post tags may exist. A tag whose value is null is skipped, so one empty tag
            // does not hide a later tag that promises a non-null result.
            List<IXJavadocTag> tags = javadoc.getTags("@post");

            for (IXJavadocTag tag : tags) {
                IXJavadocTagValue tagVal = tag.getValue();
                if (tagVal == null) {
                    continue;
                }
                String value = tagVal.getValue();
                if (RulesUtil.isJavadocNotNull(value)) {
                    containsNotNull = true;
                    // One qualifying tag is enough, so the remaining tags are not read.
                    break;
                }
            }

            // Both conditions must hold. For example, a qualifying @post tag together with `return
            // null;` gives TRUE, while the same tag with only `return value;` gives FALSE.
            if (containsNotNull && hasReturnNull(body)) {
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }

        /**
         * Returns true if the method returns null.
         *
         * @param body method body to check
         * @return true if the method returns null
         */
        private static boolean hasReturnNull(IXBlock body) {
            // Each return statement found under the body is tested. A bare `return;` has a null
            // expression and is skipped.
            List<IXReturnStatement> retStmts;
            // return statements
            retStmts = body.findNodes(new int[] {
                IXASTNode.RETURN_STATEMENT });
            for(IXReturnStatement retStmt : retStmts) {
                IXExpression expr = retStmt.getExpression();
                
                // The expression is compared as it stands, so only an unwrapped null literal
                // matches.
                if (expr != null && expr.getNodeType() == IXASTNode.NULL_LITERAL) {
                    return true;
                }
            }
            return false;
        }
    }


    private final class PostError implements IJavaErrorDisplay {
        
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // The first node is the method declaration that PostChecker accepted. The error is
            // placed at its name and uses message 1.
            IXMethodDeclaration mdecl = (IXMethodDeclaration) javanodes.get(0);
            JtestError err = new JtestError(CPT.this.getPosition(mdecl.getName()), CPT.this.getErrorMessage(1));
            return toJtestErrorArray(err);
        }

    }
}
