/*
 * Flags each `new` expression whose created type has java.lang.ClassLoader in its resolved type
 * hierarchy. The framework visits the class instance creation nodes named by getHeadNodeTypes, and
 * build attaches NodeChecker to each of them. When check returns TRUE, the node carries an "ERROR"
 * attribute, which the default single-error display turns into one report.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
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
 * Reports instance creations of classes whose type hierarchy contains java.lang.ClassLoader.
 */
public class CLI extends JavaRule {

    // class instance creation nodes
    private final static int[] NODE_TYPES = { IXASTNode.CLASS_INSTANCE_CREATION };

    /**
     * Qualified name searched for in the created type's hierarchy.
     */
    private final static String JAVA_LANG_CLASS_LOADER = "java.lang.ClassLoader"; //$NON-NLS-1$

    private final class NodeChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            // Virtual nodes are never reported.
            if (javaNode.isVirtualNode())
                return ICheckerType.FALSE;
            final IXClassInstanceCreation instanceCreation = (IXClassInstanceCreation) javaNode;
            final IXType instanceCreationType = instanceCreation.getType();
            // Without a type node or a resolvable binding there is no hierarchy to inspect, so the
            // node passes instead of failing.
            if (instanceCreationType == null)
                return ICheckerType.FALSE;
            final IXTypeBinding typeBinding = instanceCreationType.resolveBinding();
            if (XASTNodeUtil.isNullBinding(typeBinding))
                return ICheckerType.FALSE;
            // The hierarchy list is computed from the binding and then searched by that same
            // binding for the ClassLoader name.
            final List<IXTypeBinding> hierarchyList = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            if (typeBinding.isHierarchyContain(hierarchyList, JAVA_LANG_CLASS_LOADER)) {
                // The report is placed on the type node rather than the whole `new` expression,
                // with message 1 and the qualified name as its argument; for example `new
                // MyLoader()` is reported at `MyLoader`.
                node.setAttribute("ERROR", new JtestError(getPosition(instanceCreationType), getErrorMessage(1, typeBinding.getQualifiedName2())));
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }

    public CLI(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // A fresh checker and display are installed on the head node each time build runs.
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }
}
