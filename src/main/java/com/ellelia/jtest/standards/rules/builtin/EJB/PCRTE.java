/*
 * Reports ejbPostCreate methods that are not public, or that are static or final, in non-interface
 * classes that EJBRulesUtils.isJavaBeanClass matches against EntityBean. NodeChecker is set on
 * type-declaration head nodes and resolves the type binding. It scans the declared methods by
 * their resolved names and tests the modifiers of each match. It gathers one error per offending
 * method into a list stored on the node under ERRORS for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBRulesUtils;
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
 * Checks that the ejbPostCreate() methods of entity beans are public
 * and neither static nor final.
 * 
 */
public class PCRTE extends JavaRule{

    public PCRTE(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    private class NodeChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            // Virtual nodes are skipped outright.
            if(javaNode.isVirtualNode()){
                return ICheckerType.FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
            IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
            // An unresolved type binding leaves nothing to match against _BEAN_TYPES, so no errors
            // are raised.
            if(XASTNodeUtil.isNullBinding(typeBinding)){
                return ICheckerType.FALSE;
            }
            if(EJBRulesUtils.isJavaBeanClass(typeBinding, _BEAN_TYPES) && !typeDeclaration.isInterface()){
                IXMethodDeclaration[] methods = typeDeclaration.getMethods();
                for (IXMethodDeclaration method : methods) {
                    IXMethodBinding methodBinding = method.resolveBinding();
                    // A method without a binding cannot yield a name or modifiers, so it is passed
                    // over.
                    if (XASTNodeUtil.isNullBinding(methodBinding)) {
                        continue;
                    }
                    String methodName = methodBinding.getName();
                    // Matching is by name only, so every overload of ejbPostCreate is checked on
                    // its own, whatever its parameters.
                    if (_EJB_POST_CREATE_METHOD.equals(methodName)) {
                        int modifiers = methodBinding.getModifiers();
                        // Example: protected void ejbPostCreate(String id) fails the public test
                        // and public final void ejbPostCreate() fails the final test; each adds
                        // one error placed at the method's name.
                        if (!(XModifierUtil.isPublic(modifiers)) || XModifierUtil.isStatic(modifiers) || XModifierUtil.isFinal(modifiers)) {
                            errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(1, methodName)));
                        }
                    }
                }
                // TRUE is returned only when at least one method was flagged.
                if (!errors.isEmpty()) {
                    node.setAttribute("ERRORS", errors);
                    return ICheckerType.TRUE;
                }
                return ICheckerType.FALSE;
            }
            return ICheckerType.FALSE;
        }

    }

    private static final int[] _NODE_TYPES = new int[] {
        IXASTNode.TYPE_DECLARATION
    };

    /**
     * Compared with the resolved method name by exact, case-sensitive String.equals.
     */
    private static final String _EJB_POST_CREATE_METHOD = "ejbPostCreate";

    private static final List<String> _BEAN_TYPES = List.of("EntityBean");
    
    @Override
    protected int[] getHeadNodeTypes() {
        return _NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

}
