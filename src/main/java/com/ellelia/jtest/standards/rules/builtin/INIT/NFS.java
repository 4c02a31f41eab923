/*
 * Reports instance fields whose initializer is just a bare name of a static variable that is not
 * final. An example is "int limit = max;" where max is declared "static int max". getHeadNodeTypes
 * limits the rule to field declarations, and build installs a NodeChecker and a
 * DefaultJavaErrorDisplay. The checker skips virtual nodes and static declarations. For each
 * remaining fragment it resolves the field's binding and the initializer name's binding, skipping
 * any that come back null. It collects the errors under "ERRORS" and returns TRUE if any were
 * found.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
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

public class NFS extends JavaRule {

    public NFS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    //-------- private --------

    @Override
	protected int[] getHeadNodeTypes() {
        // Only FIELD_DECLARATION nodes reach the checker, which is why check can cast the node to
        // IXFieldDeclaration without testing its type.
        return _NODE_TYPES;
    }

    // field declarations
    private static final int[] _NODE_TYPES = {
        IXASTNode.FIELD_DECLARATION
    };

    private final class NodeChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            if( javaNode.isVirtualNode() ) {
                return ICheckerType.FALSE;
            }

            List<JtestError> errors = new ArrayList<>();
            IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)javaNode;

            // Static field declarations are left out entirely; the rule only looks at instance
            // fields.
            if( XModifierUtil.isStatic(fieldDeclaration.getModifiers()) ) {
                return ICheckerType.FALSE;
            }

            // One declaration may hold several fragments: "int a = x, b = y;" is checked as a and
            // b separately.
            List<IXVariableDeclarationFragment> fragments = (List<IXVariableDeclarationFragment>)fieldDeclaration.fragments();
            for( IXVariableDeclarationFragment fragment : fragments) {
               // Something is initialized?
               IXExpression initializer = fragment.getInitializer();
               // A fragment without an initializer reads no other variable when it is declared, so
               // there is nothing to check.
               if( initializer == null ) {
                   continue;
               }

               IXVariableBinding fragmentBinding = fragment.resolveBinding();
               // The field's own binding supplies the name used in the message, so a fragment
               // whose binding cannot be resolved is skipped.
               if( XASTNodeUtil.isNullBinding(fragmentBinding) ) {
                   continue;
               }
               // only initializers that are a simple name
               if (initializer.getNodeType() != IXASTNode.SIMPLE_NAME)
                   continue;

               // Only a bare identifier gets this far: qualified names such as Other.max, method
               // calls and other expressions were skipped above.
               IXSimpleName sn = (IXSimpleName)initializer;
               IXBinding ixBinding = sn.resolveBinding();
               // If the name cannot be resolved, its modifiers are unknown, so the fragment is
               // skipped rather than guessed at.
               if (XASTNodeUtil.isNullBinding(ixBinding)) {
                   continue;
               }
               int ixBindingModifiers = ixBinding.getModifiers();
               // Static final constants pass. With "static final int COUNT", "int a = COUNT;" is
               // not reported, but with "static int COUNT" it is.
               if (XModifierUtil.isStatic(ixBindingModifiers) &&
                   !XModifierUtil.isFinal(ixBindingModifiers)) {
                   // The error is placed on the field's own name, and the message names the field,
                   // not the static variable it reads.
                   errors.add(new JtestError(getPosition(fragment.getName()),
                              getErrorMessage(1, fragmentBinding.getName())));
               }
            }

            if( !errors.isEmpty() ) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }
    };

}
