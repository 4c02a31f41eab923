/*
 * Reports a Spring Security configuration class whose void configure(HttpSecurity) method never
 * calls maxSessionsPreventsLogin on the concurrency control configurer. Each type declaration
 * reaches check, which resolves its binding, decides whether the class's own declared methods are
 * scanned, and passes each one to searchForError. searchForError uses isConfigure to pick the
 * configure method, loads its source declaration and filters its calls through
 * checkMaxSessionInvocation. A finding is stored on the node as an ERRORS attribute; check itself
 * returns FALSE on every path.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MSMSL extends LicensedJavaRule {
    private static final String WEB_SECURITY_CONFIGURER_ADAPTER = "org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter";
    private static final String HTTP_SECURITY = "org.springframework.security.config.annotation.web.builders.HttpSecurity";
    private static final String SESSION_MANAGEMENT_CONFIGURER = "org.springframework.security.config.annotation.web.configurers.SessionManagementConfigurer<H>";
    /**
     * Compared with the resolved result type of a call, so a qualifying call must return a
     * ConcurrencyControlConfigurer.
     */
    private static final String CONCURRENCY_CONTROL_CONFIGURER = "org.springframework.security.config.annotation.web.configurers.SessionManagementConfigurer.ConcurrencyControlConfigurer";
    /**
     * Matched with endsWith rather than equals against the called method's name.
     */
    private static final String MAX_SESSION_PREVENTS_LOGIN = "maxSessionsPreventsLogin";
    private static final String MAXIMUM_SESSIONS = "maximumSessions";
    private static final String SESSION_MANAGEMENT = "sessionManagement";
    private static final String CONFIGURE = "configure";
    private static final String ORG_SPRINGFRAMEWORK_CONTEXT_ANNOTATION_BEAN = "org.springframework.context.annotation.Bean";

    public MSMSL(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // Every head node gets this checker and display; getHeadNodeTypes limits head nodes to
        // type declarations.
        headNode.setNodeChecker(this::check);
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    /**
     * The cast holds because head nodes are limited to type declarations.
     */
    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
        IXTypeDeclaration ixTypeDeclaration = (IXTypeDeclaration) javaNode;
        IXTypeBinding resolveBinding = ixTypeDeclaration.resolveBinding();
        // An unresolved type cannot be inspected, so the class is skipped and no error is
        // recorded.
        if (isNullBinding(resolveBinding)) {
            return ICheckerType.FALSE;
        }
        IXTypeBinding superClass = resolveBinding.getSuperclass();

        IXMethodBinding[] declaredMethods = resolveBinding.getDeclaredMethods();
        // A direct subclass of WebSecurityConfigurerAdapter always has its own methods scanned.
        // Otherwise the superclass chain is walked, and the class is skipped if any ancestor with
        // source declares configure(HttpSecurity). For example, for C extends B extends
        // WebSecurityConfigurerAdapter where B declares configure, B is scanned and C is skipped.
        if (!isNullBinding(superClass) && WEB_SECURITY_CONFIGURER_ADAPTER.equals(superClass.getQualifiedName())) {
            Arrays.stream(declaredMethods).forEach(method -> searchForError(ixTypeDeclaration, method, node));
        } else {
            // A null superclass gives an empty list, so the class falls through to the scan below.
            List<IXAbstractTypeDeclaration> classHierarchy = getClassHierarchy(superClass, new ArrayList<>());
            boolean hasConfigureMatch = classHierarchy.stream().anyMatch(MSMSL::hasParentConfigureMethod);
            if (hasConfigureMatch) {
                return ICheckerType.FALSE;
            } else {
                // No ancestor in the walked chain defines configure, so the class's own methods
                // are scanned even without a direct WebSecurityConfigurerAdapter parent.
                Arrays.stream(declaredMethods).forEach(method -> searchForError(ixTypeDeclaration, method, node));
            }
        }
        return ICheckerType.FALSE;
    }

    /**
     * Resolves each source-level method of one ancestor to a binding and tests it with
     * isConfigure.
     */
    private static boolean hasParentConfigureMethod(IXAbstractTypeDeclaration ixDeclaration) {
        return Arrays.stream(ixDeclaration.getMethods()).anyMatch(method -> {
            return isConfigure(method.resolveBinding());
        });
    }

    private void searchForError(IXAbstractTypeDeclaration ixTypeDeclaration, IXMethodBinding ixMethodBinding,
                                Node<IXASTNode, IXCompilationUnit> node) {
        // Methods other than configure(HttpSecurity) are ignored.
        if (isConfigure(ixMethodBinding)) {
            IXMethodDeclaration methodDeclaration = getMethodDeclaration(ixMethodBinding);
            // A declaration that could not be parsed was already logged by getMethodDeclaration,
            // so this method is skipped without reporting.
            if (methodDeclaration == null) {
                return;
            }
            List<IXMethodInvocation> ixMethodInvocations = methodDeclaration.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            List<IXMethodInvocation> collect = ixMethodInvocations.stream().filter(MSMSL::checkMaxSessionInvocation)
                    .collect(Collectors.toList());
            // No qualifying call was found, so one error at the class position, using message 1,
            // is stored as the node's ERRORS attribute.
            if (collect.isEmpty()) {
                node.setAttribute("ERRORS",
                        Collections.singletonList(new JtestError(getPosition(ixTypeDeclaration), getErrorMessage(1))));
            }
        }
    }

    /**
     * True only when the call's resolved type is ConcurrencyControlConfigurer and its name ends
     * with maxSessionsPreventsLogin; an unresolved type fails. For example,
     * maxSessionsPreventsLogin returning that configurer passes, while maximumSessions returning
     * the same type does not.
     */
    private static boolean checkMaxSessionInvocation(IXMethodInvocation ixMethodInvocation) {
        IXTypeBinding typeBinding = ixMethodInvocation.resolveTypeBinding();
        boolean isConcurrencyType = !isNullBinding(typeBinding) && CONCURRENCY_CONTROL_CONFIGURER
                .equals(typeBinding.getQualifiedName());
        String identifier = ixMethodInvocation.getName().getIdentifier();
        boolean isNameCorrect = identifier.endsWith(MAX_SESSION_PREVENTS_LOGIN);
        if (isConcurrencyType && isNameCorrect) {
            return true;
        }
        return false;
    }

    private static IXMethodDeclaration getMethodDeclaration(IXMethodBinding ixMethodBinding) {
        try {
            // Parse and big-file failures are logged and become null, which searchForError treats
            // as nothing to check.
            return ixMethodBinding.getMethodDeclaration();
        } catch (ParseException | BigFileException e) {
            StaticLogger.error(e);
            return null;
        }
    }

    /**
     * Matches a void method named configure that has at least one HttpSecurity parameter. For
     * example, void configure(HttpSecurity http) matches, but void configure(WebSecurity web) and
     * a non-void configure do not. A null binding or a null return type gives false.
     */
    private static boolean isConfigure(IXMethodBinding ixMethodDeclaration) {
        if (isNullBinding(ixMethodDeclaration)) {
            return false;
        }

        IXTypeBinding returnType = ixMethodDeclaration.getReturnType();
        boolean isVoidType = returnType != null && returnType.isVoidType();
        boolean argumentMatch = Arrays.stream(ixMethodDeclaration.getParameterTypes()).anyMatch(
                type -> HTTP_SECURITY.equals(type.getQualifiedName()));
        if (isVoidType && argumentMatch && CONFIGURE.equals(ixMethodDeclaration.getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks up from superClass, appends each ancestor's source declaration to the given list and
     * returns that same list. The walk stops at a null binding, at an ancestor with no
     * declaration, at an unresolved declaration binding, or at a logged parse failure. Ancestors
     * found before the stop stay in the list.
     */
    private static List<IXAbstractTypeDeclaration> getClassHierarchy(IXTypeBinding superClass,
                                                                     List<IXAbstractTypeDeclaration> ixAbstractTypeDeclarationList) {
        IXTypeBinding aClass = superClass;
        while (aClass != null) {
            IXAbstractTypeDeclaration ixAbstractTypeDeclaration = null;
            try {
                ixAbstractTypeDeclaration = aClass.getAbstractTypeDeclaration();
                if (ixAbstractTypeDeclaration == null)
                    break;
                ixAbstractTypeDeclarationList.add(ixAbstractTypeDeclaration);
                final IXTypeBinding ixTypeBinding = ixAbstractTypeDeclaration.resolveBinding();
                if (isNullBinding(ixTypeBinding))
                    break;

                aClass = ixTypeBinding.getSuperclass();
            } catch (ParseException | BigFileException e) {
                StaticLogger.error(e);
                break;
            }
        }
        return ixAbstractTypeDeclarationList;
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // check runs only on type declarations.
        return new int[] { IXASTNode.TYPE_DECLARATION };
    }

}
