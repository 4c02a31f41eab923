/*
 * Reports classes whose qualified name ends in "Bean" but which are not serializable. BeanChecker
 * runs on each type declaration and skips virtual nodes, unresolved bindings, non-classes, types
 * with java.io.Serializable as a supertype, and EJB entity, session and message-driven beans. It
 * also skips a class whose own qualified name matches the Serializable type name. For a class that
 * remains, it stores a JtestError on the node under "ERROR" and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.BEAN;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class SERIALIZABLE extends JavaRule {

    // type declarations
    private static final int[] HEAD_NODE_TYPES = {IXASTNode.TYPE_DECLARATION};

    private static final String BEAN = "Bean";
    private static final String JAVAX_EJB_PACKAGE = "javax.ejb";
    private static final String ENTITY_BEAN = "EntityBean";
    private static final String SESSION_BEAN = "SessionBean";
    private static final String MESSAGE_DRIVEN_BEAN = "MessageDrivenBean";

    public SERIALIZABLE(JtestRuleTemplate template) {
        super(template);
    }


    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new BeanChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }


    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }

    private final class BeanChecker implements IJavaNodeChecker {


        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
            if (javaNode.isVirtualNode()) {
                return ICheckerType.FALSE;
            }

            IXTypeDeclaration ixTypeDeclaration = (IXTypeDeclaration) javaNode;
            IXTypeBinding ixTypeBinding = ixTypeDeclaration.resolveBinding();
            if (isNullBinding(ixTypeBinding) || !ixTypeBinding.isClass()) {
                return ICheckerType.FALSE;
            }

            // getQualifiedName2 is tested, so a class named "MyBean" is a candidate while "Beans"
            // or "BeanFactory" are not.
            if (!ixTypeBinding.getQualifiedName2().endsWith(BEAN)) {
                return ICheckerType.FALSE;
            }

            if (ixTypeBinding.isSuperInterfaceContain(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE, true)) {
                return ICheckerType.FALSE;
            }

            // COMPARE_EQUAL is passed to the set, which holds the three javax.ejb interfaces; a
            // class whose supertypes include any of them is rejected.
            IXTypeBinding.TypeSet ejbTypes = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
            ejbTypes.addClass(JAVAX_EJB_PACKAGE, ENTITY_BEAN);
            ejbTypes.addClass(JAVAX_EJB_PACKAGE, SESSION_BEAN);
            ejbTypes.addClass(JAVAX_EJB_PACKAGE, MESSAGE_DRIVEN_BEAN);
            if (ixTypeBinding.isSuperInterfaceContain(ejbTypes, true)) {
                return ICheckerType.FALSE;
            }

            // This compares the class's own qualified name, not its interfaces, against each given
            // name as a regular expression.
            if (interfaceNameMatches(ixTypeBinding,
                    List.of(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE))) {
                return ICheckerType.FALSE;
            }

            IXSimpleName ixSimpleName = ixTypeDeclaration.getName();
            // The error points at the simple name node and passes that node as the message
            // argument.
            node.setAttribute("ERROR", new JtestError(getPosition(ixSimpleName), getErrorMessage(1, ixSimpleName)));
            return ICheckerType.TRUE;
        }

        /**
         * Returns true if any entry, used as a regex pattern, matches the whole qualified name; an
         * empty list yields false.
         */
        private boolean interfaceNameMatches(IXTypeBinding ixTypeBinding, List<String> interfaceNames) {
            return interfaceNames.stream()
                .anyMatch(name -> ixTypeBinding.getQualifiedName2().matches(name));
        }
    }
}
