/*
 * Reports anonymous classes that extend Object directly, declare no fields, implement at least one
 * interface and appear in an object context, unless their enclosing class is anonymous or one of
 * their methods is found in the enclosing class by XDomUtil.isMethodContainedInType. The rule acts
 * as its own checker and error display: check decides for each anonymous class node, and getErrors
 * then builds one error on the type name naming the first implemented interface.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE.J2ME;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ACII extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay, IJtestLogger {
    
    private static final int DEFAULT_MESSAGE = 1;
    
    private static final int[] HEAD_NODE_TYPES = { IXASTNode.ANONYMOUS_CLASS_DECLARATION };

    public ACII(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }
    
    
    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }
    
    @Override
    protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
        // Both roles are this same instance, and check and getErrors share only static helpers, so
        // no per-node state is kept between the two calls.
        headNode.setNodeChecker(this);
        headNode.setErrorDisplay(this);
    }
    
    @Override
    public final CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) throws Exception {
        final IXAnonymousClassDeclaration anonymousClass = (IXAnonymousClassDeclaration) javaNode;
        return checkViolation(anonymousClass) ? ICheckerType.TRUE : ICheckerType.FALSE;
    }
    
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
        final List<JtestError> errors = new ArrayList<JtestError>();
        
        // Only the first node is examined; an empty list or a different node kind gives an empty
        // error list.
        if (javaNodes.size() > 0 && javaNodes.get(0) instanceof IXAnonymousClassDeclaration) {
            
            final IXAnonymousClassDeclaration anonymous = (IXAnonymousClassDeclaration) javaNodes.get(0);
            final IXTypeBinding type = anonymous.resolveBinding();
            
            if (!isNullBinding(type)) {
                
                final IXTypeBinding[] interfaces = type.getInterfaces();
                
                // The message names interfaces[0] only, so a class implementing several interfaces
                // is reported with whichever comes first in the binding's array, e.g. Runnable for
                // a lone Runnable.
                if (interfaces.length > 0 && !isNullBinding(interfaces[0])) {
                    
                    final IXASTNode parent = anonymous.getParent();
                    
                    // A missing parent is logged through the logger's error method and yields an
                    // empty list instead of a report.
                    if (parent == null) {
                        error("Anonymous class without parent: " + anonymous.toString()); //$NON-NLS-1$
                        return Collections.emptyList();
                    }
    
                    final String message = getErrorMessage(DEFAULT_MESSAGE, interfaces[0].getName());
                    errors.add(new JtestError(getPosition(anonymous.getTypeName()), message));
                    
                }
                
            }
    
        }
        
        return toJtestErrorArray(errors);

    }

    private static final boolean checkViolation(final IXAnonymousClassDeclaration anonymous) {
        boolean violation = false;
        final IXTypeBinding type = anonymous.resolveBinding();
        if (!isNullBinding(type)) {
            final IXTypeBinding superclass = type.getSuperclass();
            // The superclass must be exactly java.lang.Object, compared by qualified name, so an
            // anonymous subclass of any other class is never flagged.
            if (!isNullBinding(superclass) && superclass.getQualifiedName().equals(Object.class.getName())) {
                if ((type.getDeclaredFields().length == 0) && (type.getInterfaces().length > 0)) {
                    if (XDomUtil.nodeHasObjectContext(anonymous)) {
                        final IXTypeBinding enclosing = type.getDeclaringClass();
                        final IXMethodBinding[] method = type.getDeclaredMethods();
                        final int count = method.length;
                        // violation becomes true only when the enclosing class is not itself
                        // anonymous; for an anonymous enclosing class it stays false and the loop
                        // below can only keep it false.
                        if (!enclosing.isAnonymous()) {
                            violation = true;
                        }
                        // A single declared method matched against the enclosing class clears the
                        // violation, so of two methods one match is enough to suppress the report.
                        for (int index = 0; index < count; index++) {
                            if (XDomUtil.isMethodContainedInType(method[index], enclosing)) {
                                violation = false;
                            }
                        }
                    }
                }
            }
        }
        return violation;
    }
    
}
