/*
 * Reports static fields that are not final in non-interface classes that
 * EJBRulesUtils.isJavaBeanClass matches against EntityBean or SessionBean. The rule registers
 * NodeChecker on type-declaration head nodes. For each such declaration the checker resolves the
 * type binding and skips interfaces and classes that do not match. It then walks every variable
 * fragment of every field and reads the modifiers from the fragment's binding. Findings are
 * collected into one list, which is stored on the node under ERRORS and shown through
 * DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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
 * Checks that entity and session beans do not define static, non-final fields.
 * 
 */
public class NFS extends JavaRule{

    public NFS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    private class NodeChecker implements IJavaNodeChecker {
        
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            // Virtual nodes are not checked and never produce errors.
            if(javaNode.isVirtualNode()){
                return ICheckerType.FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            // The cast relies on _NODE_TYPES registering only type declarations as head nodes.
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
            IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
            // Without a resolved binding the bean test cannot run, so the declaration is skipped
            // with no errors.
            if(XASTNodeUtil.isNullBinding(typeBinding)){
                return ICheckerType.FALSE;
            }
            if(EJBRulesUtils.isJavaBeanClass(typeBinding, _BEAN_TYPES) && !typeDeclaration.isInterface()){
                IXFieldDeclaration[] fields = typeDeclaration.getFields();
                for (IXFieldDeclaration field : fields) {
                    // A declaration such as static int a, b; has two fragments, so each variable
                    // is tested and reported at its own name.
                    List<IXVariableDeclarationFragment> fieldFragments = field.fragments();
                    for (IXVariableDeclarationFragment declarationFragment : fieldFragments) {
                        IXVariableBinding fieldBinding = declarationFragment.resolveBinding();
                        // A fragment whose binding does not resolve is passed over rather than
                        // ending the scan of the whole type.
                        if (XASTNodeUtil.isNullBinding(fieldBinding)) {
                            continue;
                        }
                        int fieldModifiers = fieldBinding.getModifiers();
                        IXSimpleName declarationFragmentName = declarationFragment.getName();
                        // Example: static int count is reported, while static final int MAX and
                        // int total are not.
                        if (XModifierUtil.isStatic(fieldModifiers) && !XModifierUtil.isFinal(fieldModifiers)) {
                            // The message is built from template 1 with the field's identifier as
                            // its argument.
                            errors.add(new JtestError(getPosition(declarationFragmentName), getErrorMessage(1, declarationFragmentName.getIdentifier())));
                        }
                    }
                }
                // TRUE is returned only when at least one field was flagged, and the list is
                // attached to the node only in that case.
                if(!errors.isEmpty()){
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
     * Interface simple names passed to EJBRulesUtils.isJavaBeanClass to decide whether a class
     * counts as a bean for this rule.
     */
    private static final List<String> _BEAN_TYPES = List.of("EntityBean", "SessionBean");
    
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
