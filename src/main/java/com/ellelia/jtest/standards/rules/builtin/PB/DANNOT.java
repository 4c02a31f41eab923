/*
 * Reports declarations whose binding is deprecated but which carry no Deprecated annotation.
 * DeprecateChecker covers types, methods, enums, annotation types and field variables, taking from
 * each its binding, modifier list and name node. On a hit it stores the name under ERR_NODE and
 * the node type under NODE_TYPE. DeprecateError reads both attributes back to place the message on
 * the name and to pick message 1 or 2, so it relies on the checker having set them.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * DANNOT: deprecation annotation
 * 
 * Deprecation means that a class, field, method, or other construct should no
 * longer be used and is superseded by another part of the API. This should be done
 * through use of the @Deprecated annotation. Elements that are deprecated but
 * lack the @Deprecated annotation are reported.
 * 
 */
public final class DANNOT extends JavaRule {

    /**
     * An annotation counts if its name is the exact qualified form, or if it equals the simple
     * name ignoring case. So deprecated and DEPRECATED also count, but a.b.Deprecated from another
     * package does not.
     */
    private static final String QUAL_DEPRECATED = "java.lang.Deprecated";
    private static final String DEPRECATED = "Deprecated";
    private static final String NODE_TYPE = "NODE_TYPE";

    /**
     * Local variable fragments also arrive here, and the checker drops any that lie outside a
     * field declaration.
     */
    private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION, IXASTNode.METHOD_DECLARATION,
            IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ENUM_DECLARATION,
            IXASTNode.ANNOTATION_TYPE_DECLARATION };

    public DANNOT(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node headNode) {
        headNode.setNodeChecker(new DeprecateChecker());
        headNode.setErrorDisplay(new DeprecateError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    private final class DeprecateError implements IJavaErrorDisplay {

        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> uselessNode) {

            IXSimpleName errNode = (IXSimpleName) uselessNode.getAttribute("ERR_NODE");
            // The type was stored as an int and comes back as a boxed Integer.
            int nodeType = ((Integer) uselessNode.getAttribute(NODE_TYPE)).intValue();
            int errNum = 1;
            // Methods and field fragments use message 1. Types, enums and annotation types use
            // message 2.
            if (nodeType != IXASTNode.METHOD_DECLARATION && nodeType != IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
                errNum = 2;
            }
            // The message takes the declared identifier and is positioned on the name node, not on
            // the whole declaration.
            JtestError err = new JtestError(getPosition(errNode), getErrorMessage(errNum, errNode.getIdentifier()));

            return toJtestErrorArray(err);
        }
    }

    private static final class DeprecateChecker implements IJavaNodeChecker {

        /**
         * Each branch fills bind, mods and errName. The final else assumes the only remaining head
         * type, a variable declaration fragment.
         */
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXBinding bind = null;
            IXSimpleName errName = null;
            int nodeType = javanode.getNodeType();
            List<IXExtendedModifier> mods;
            if (nodeType == IXASTNode.TYPE_DECLARATION) {
                IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
                bind = tdecl.resolveBinding();
                mods = tdecl.modifiers();
                errName = tdecl.getName();
            } else if (nodeType == IXASTNode.METHOD_DECLARATION) {
                IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
                bind = ((IXMethodDeclaration) javanode).resolveBinding();
                mods = mdecl.modifiers();
                errName = mdecl.getName();
            } else if (nodeType == IXASTNode.ENUM_DECLARATION) {
                IXEnumDeclaration edecl = (IXEnumDeclaration) javanode;
                bind = edecl.resolveBinding();
                mods = edecl.modifiers();
                errName = edecl.getName();
            } else if (nodeType == IXASTNode.ANNOTATION_TYPE_DECLARATION) {
                IXAnnotationTypeDeclaration adecl = (IXAnnotationTypeDeclaration) javanode;
                bind = adecl.resolveBinding();
                mods = adecl.modifiers();
                errName = adecl.getName();
            } else {
                IXVariableDeclarationFragment vdecl = (IXVariableDeclarationFragment) javanode;
                // Fragments of one field share the field declaration's modifiers, so annotations
                // are read from the enclosing FieldDeclaration. A fragment with none, such as a
                // local variable, is not checked.
                IXFieldDeclaration declStmt = vdecl.getEnclosingNode(IXASTNode.FIELD_DECLARATION);
                if (declStmt == null) {
                    return ICheckerType.FALSE;
                }
                bind = vdecl.resolveBinding();
                mods = declStmt.modifiers();
                errName = vdecl.getName();
            }
            // An unresolved declaration is skipped because isDeprecated cannot be asked of it.
            if (isNullBinding(bind)) {
                return ICheckerType.FALSE;
            }
            // The annotation test runs first: any matching annotation ends the check as FALSE
            // whether or not the binding is deprecated. Non-annotation modifiers such as public
            // are passed over.
            Iterator<IXExtendedModifier> iter = mods.iterator();
            while (iter.hasNext()) {
                IXExtendedModifier mod = iter.next();
                if (mod.isAnnotation()) {
                    IXAnnotation annot = (IXAnnotation) mod;
                    IXName name = annot.getTypeName();
                    String qualName = name.getFullyQualifiedName();
                    if (QUAL_DEPRECATED.equals(qualName) || DEPRECATED.equalsIgnoreCase(qualName)) {
                        return ICheckerType.FALSE;
                    }
                }
            }
            // The attributes are set only on the TRUE path, which is the path DeprecateError reads
            // them on.
            if (bind.isDeprecated()) {
                node.setAttribute("ERR_NODE", errName);
                node.setAttribute(NODE_TYPE, nodeType);
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }
    }
}
