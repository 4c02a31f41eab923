package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks for a call to LoginContext.login() without a call to HttpSession.invalidate()
 * in the same body or in all callers of the enclosing private method.
 */
public class ISL extends LicensedJavaRule {
    /**
     * Matched only together with HttpSession and a parameterless void signature, so unrelated
     * invalidate methods are not mistaken for it.
     */
    private static final String INVALIDATE = "invalidate";
    private static final String HTTP_SESSION_QN = "javax.servlet.http.HttpSession"; //$NON-NLS-1$
    private static final String LOGIN = "login"; //$NON-NLS-1$
    private static final String LOGIN_CONTEXT_QN = "javax.security.auth.login.LoginContext"; //$NON-NLS-1$

    private static final int[] HEAD_NODES = new int[]{IXASTNode.METHOD_INVOCATION};

    public ISL(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        head_node.setNodeChecker(new InvalidateSessionChecker());
        head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    private final class InvalidateSessionChecker implements IJavaNodeChecker {
        /**
         * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
         */
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
            IXMethodInvocation methInv = (IXMethodInvocation) javanode;
            IXMethodBinding methBind = methInv.resolveMethodBinding();
            // Unresolved calls are never reported.
            if (isNullBinding(methBind)) {
                return FALSE;
            }

            // A login call is reported only when neither its own body nor, for a private method,
            // its callers invalidate the session.
            if (isLoginContextLogin(methBind) && isLoginError(methInv)) {
                IXSimpleName name = methInv.getName();
                JtestError error = new JtestError(getPosition(name), getErrorMessage(1));
                node.setAttribute("ERROR", error);
                return TRUE;
            }

            return FALSE;
        }

        /**
         * Return true if the type declaration has at least one method calling
         * the method that the given method binding is bound to, and every such
         * method with a body calls HttpSession.invalidate().
         * @param typeDecl the type declaration.
         * @param methBind the binding of the called method.
         * @return true if every method in the type declaration that calls the
         * given method also calls HttpSession.invalidate(), false if there is
         * no such method or one of them does not.
         */
        private boolean callerCallsSessionInvalidate(IXAbstractTypeDeclaration typeDecl, IXMethodBinding methBind) {
            List<IXMethodDeclaration> callingMeths = getCallingMethods(typeDecl, methBind);
            // With no caller in the type, the private method is treated as uncovered, and its
            // login call is reported.
            if (callingMeths.isEmpty()) {
                return false;
            }

            // if all the calling methods call HttpSession.invalidate(), return true, 
            // otherwise, return false.
            for (Iterator<IXMethodDeclaration> iter = callingMeths.iterator(); iter.hasNext();) {
                IXMethodDeclaration methDecl = iter.next();
                IXBlock body = methDecl.getBody();
                // A caller without a body is skipped rather than counted as failing. If every
                // caller lacks a body, the result is true.
                if (body != null && !callsSessionInvalidate(body)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * @param node
         * @return true if the given block contains a call to HttpSession.invalidate
         * or is null, otherwise, return false.
         */
        private boolean callsSessionInvalidate(IXASTNode node) {
            // A null block means the login call is in neither a method nor an initializer.
            // Treating it as covered means such calls are never reported.
            if (node == null) {
                return true;
            }

            // Position and control flow are not considered. One invalidate call found in the block
            // is enough, whether it comes before or after login.
            List<IXMethodInvocation> methodInvocations = node.findNodes(new int[]{ IXASTNode.METHOD_INVOCATION });
            for (IXMethodInvocation methInv : methodInvocations) {
                IXMethodBinding methBind = methInv.resolveMethodBinding();
                if (isNullBinding(methBind)) {
                    continue;
                }
                if (isSessionInvalidate(methBind)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * @param typeDecl
         * @param methBind
         * @return A list of all the method declarations in the given type declaration 
         * that call the same method that the given method binding refers to.
         */
        private List<IXMethodDeclaration> getCallingMethods(IXAbstractTypeDeclaration typeDecl, IXMethodBinding methBind) {
            List<IXMethodDeclaration> callingMeths = new ArrayList<>();

            // Only the methods returned by getMethods of this one type declaration are searched
            // for callers.
            IXMethodDeclaration[] methDecls = typeDecl.getMethods();
            for (int i = 0; i < methDecls.length; ++i) {
                IXMethodDeclaration methDecl = methDecls[i];
                List<IXMethodInvocation> methInvs = methDecl.findNodes(new int[]{ IXASTNode.METHOD_INVOCATION });
                for (IXMethodInvocation methInv : methInvs) {
                    IXMethodBinding methBind0 = methInv.resolveMethodBinding();
                    if (isNullBinding(methBind0)) {
                        continue;
                    }
                    // The break adds each calling method once, even when it calls the target
                    // several times.
                    if (methBind0.equals(methBind)) {
                        callingMeths.add(methDecl);
                        break;
                    }
                }
            }

            return callingMeths;
        }

        /**
         * @param node
         * @return The body of the method within which the given node is,
         * or the body of the initializer containing the given node.
         */
        private IXBlock getEnclosingBody(IXASTNode node) {
            // if the method invocation appears in a method declaration, search for an
            // HttpSession::invalidate() call in the method declaration body.
            IXMethodDeclaration methDecl = node.getEnclosingMethod();
            // An enclosing method is preferred over an enclosing initializer.
            if (methDecl != null) {
                return methDecl.getBody();
            }

            // if the login call occurs within an initializer block, search for an
            // HttpSession::invalidate() call in the initializer.
            IXInitializer init = node.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
            if (init != null) {
                return init.getBody();
            }

            return null;
        }

        /**
         * @param methBind
         * @return true if the given method binding refers to LoginContext::login(),
         * otherwise, return false.
         */
        private boolean isLoginContextLogin(IXMethodBinding methBind) {
            return isMethodMatch(methBind, LOGIN, LOGIN_CONTEXT_QN);
        }

        /**
         * @param methInv
         * @return false if this method invocation appears in a body that also calls
         * HttpSession.invalidate() or in a private method whose callers all
         * call HttpSession.invalidate(). Return true otherwise.
         */
        private boolean isLoginError(IXMethodInvocation methInv) {
            IXBlock body = getEnclosingBody(methInv);
            if (callsSessionInvalidate(body)) {
                return false;
            }

            IXMethodDeclaration methDecl = methInv.getEnclosingMethod();
            if (methDecl != null) {
                IXMethodBinding methBind = methDecl.resolveBinding();
                if (isNullBinding(methBind)) {
                    // An enclosing method that cannot be resolved is reported rather than excused.
                    return true;
                }

                int mod = methBind.getModifiers();
                // Only private methods can be excused through their callers. Any other enclosing
                // method must call invalidate in its own body.
                if (XModifierUtil.isPrivate(mod)) {
                    IXAbstractTypeDeclaration tDecl = methInv.getEnclosingType2();
                    if (tDecl != null && callerCallsSessionInvalidate(tDecl, methBind)) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Check if the specified method binding is a parameterless void method of the
         * specified name, defined in either the specified class or any of its sub classes.
         * @param methBind the method binding in question.
         * @param sName the expected method name.
         * @param sDeclaringQN the expected qualified name of the declaring class.
         * @return true if the specified method binding is of the specified name,
         * defined in either the specified class or any of its sub classes.
         */
        private boolean isMethodMatch(IXMethodBinding methBind, String sName, String sDeclaringQN) {
            if (!sName.equals(methBind.getName())) {
                return false;
            }

            // Both login and invalidate match only as parameterless void methods, so overloads
            // with arguments never match.
            if (methBind.getParameterTypes().length != 0 || !methBind.getReturnType().isVoidType()) {
                return false;
            }

            IXTypeBinding typeBind = methBind.getDeclaringClass();
            List<IXTypeBinding> hierarchy = typeBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            // A declaring class whose hierarchy contains the named type matches, so overriding
            // declarations in subclasses count.
            return typeBind.isHierarchyContain(hierarchy, sDeclaringQN);
        }

        /**
         * @param methBind
         * @return true if the given method binding refers to HttpSession::invalidate(),
         * otherwise, return false.
         */
        private boolean isSessionInvalidate(IXMethodBinding methBind) {
            return isMethodMatch(methBind, INVALIDATE, HTTP_SESSION_QN);
        }
    }
}
