/*
 * Reports calls to getParameter or getParameterValues made through a variable of type
 * ServletRequest or HttpServletRequest, when the call sits inside a class whose outermost type
 * extends GenericServlet or HttpServlet. The rule registers a NodeChecker on method-invocation
 * head nodes. For each call, the checker rejects virtual nodes and climbs to the top-level type.
 * It confirms that type has a servlet supertype, filters on the method name and finally checks the
 * receiver's declared type. A match stores a single error at the method name.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Servlet Unchecked User Input Check
 *
 * SERVLET-UCO:
 * <br>
 * Flag calls to getParameter and getParameterValues on ServletRequest or HttpServletRequest variables inside servlet classes.
 */
public class UCO extends JavaRule {
    private static final int[] HEAD_NODE_TYPES = new int[]{IXASTNode.METHOD_INVOCATION};

    private static final String JAVAX_SERVLET = "javax.servlet";
    private static final String JAVAX_SERVLET_HTTP = "javax.servlet.http";
    private static final String GENERIC_SERVLET = "GenericServlet";
    private static final String HTTP_SERVLET = "HttpServlet";

    /**
     * Compared as exact qualified names, so a receiver declared as a subtype or wrapper of these
     * interfaces is not matched.
     */
    private static final List<String> CLASS_EXTENSIONS_TO_CHECK = List.of(
            JAVAX_SERVLET + '.' + "ServletRequest",
            JAVAX_SERVLET_HTTP + '.' + "HttpServletRequest"
    );

    /**
     * Matched against the simple identifier only, so any method with these names passes that step;
     * the receiver type is checked afterwards.
     */
    private final List<String/* method name */> METHOD_NAMES_TO_CHECK = List.of("getParameter", "getParameterValues");


    public UCO(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }

    private class NodeChecker implements IJavaNodeChecker {

        /**
         * @param node
         * @param javaNode - method invocation
         */
        @Override
        public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode)
                throws Exception {
            // Virtual nodes are skipped before any binding is resolved.
            if (javaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }

            // The servlet test uses the outermost type, so a call inside an inner class of a
            // servlet is still checked.
            final IXAbstractTypeDeclaration xAbstractTypeDeclaration = getTopLevelTypeDeclaration(javaNode);
            if (xAbstractTypeDeclaration == null) {
                return ICheckerType.FALSE;
            }

            final IXTypeBinding xEnclosingTypeBinding = xAbstractTypeDeclaration.resolveBinding();
            if (isNullBinding(xEnclosingTypeBinding)) {
                return ICheckerType.FALSE;
            }

            // Built anew on each call. The set holds javax.servlet.GenericServlet and
            // javax.servlet.http.HttpServlet, and isSuperTypeContained asks whether the enclosing
            // type has either one among its supertypes.
            final IXTypeBinding.TypeSet xTypeSet = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
            xTypeSet.addClass(JAVAX_SERVLET, GENERIC_SERVLET);
            xTypeSet.addClass(JAVAX_SERVLET_HTTP, HTTP_SERVLET);
            if (!xEnclosingTypeBinding.isSuperTypeContained(xTypeSet, true)) {
                return ICheckerType.FALSE;
            }

            final IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;

            final IXSimpleName xInvokedMethodSimpleName = xMethodInvocation.getName();
            // req.getParameter("id") passes this filter, while req.getHeader("id") returns FALSE
            // here.
            if (!METHOD_NAMES_TO_CHECK.contains(xInvokedMethodSimpleName.getIdentifier())) {
                return ICheckerType.FALSE;
            }

            if (invokedFromServletRequestObject(xMethodInvocation)) {
                // One error per call node, stored under the key "ERROR", with the invoked
                // identifier passed into the message.
                node.setAttribute(
                        "ERROR",
                        new JtestError(
                                getPosition(xInvokedMethodSimpleName),
                                getErrorMessage(1, xInvokedMethodSimpleName.getIdentifier())
                        )
                );
                return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
        }

        private IXAbstractTypeDeclaration getTopLevelTypeDeclaration(final IXASTNode javaNode) {
            // Walks outward one enclosing type at a time until it reaches a type with no enclosing
            // type; for a call in Outer.Inner.Deep this returns Outer.
            IXAbstractTypeDeclaration xAbstractTypeDeclaration = javaNode.getEnclosingType2();
            while (xAbstractTypeDeclaration.getEnclosingType2() != null) {
                xAbstractTypeDeclaration = xAbstractTypeDeclaration.getEnclosingType2();
            }
            return xAbstractTypeDeclaration;
        }

        private boolean invokedFromServletRequestObject(final IXMethodInvocation xMethodInvocation) {
            final IXExpression xMethodInvocationExpression = xMethodInvocation.getExpression();
            // Only a bare name as receiver counts. req.getParameter(...) goes on, while
            // getRequest().getParameter(...) and this.req.getParameter(...) have a non-name
            // expression. An unqualified getParameter(...) has a null expression. All three return
            // false.
            if (xMethodInvocationExpression == null || xMethodInvocationExpression.getNodeType() != IXASTNode.SIMPLE_NAME) {
                return false;
            }

            final IXSimpleName xVariableSimpleName = (IXSimpleName) xMethodInvocationExpression;
            // The variable's declared type is what is compared, so a parameter declared as
            // HttpServletRequest matches whatever object it holds at run time.
            final IXTypeBinding xVariableTypeBinding = xVariableSimpleName.resolveTypeBinding();
            if (isNullBinding(xVariableTypeBinding)) {
                return false;
            }

            return CLASS_EXTENSIONS_TO_CHECK.contains(xVariableTypeBinding.getQualifiedName());
        }
    }
}
