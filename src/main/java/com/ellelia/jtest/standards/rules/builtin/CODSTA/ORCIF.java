/*
 * Checks that, within each type declaration, final members come before non-final ones among
 * consecutive members of the same kind, access level and static-ness. MemberChecker walks the
 * members in declaration order, keeps the flags of the last accepted member of the current run,
 * and records an ErrorInfo for any final member that follows a non-final one in the same run.
 * Constructors, a change of node type, access or static-ness end or restart a run. The errors are
 * stored in the node's "ERROR" attribute, which MemberError reads afterwards to build positioned
 * messages.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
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
import java.util.List;

/**
 * The implementation of ORCIF rule.
 */
public class ORCIF extends JavaRule {
    
    public ORCIF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }
    
    /**
     * Method that is to build given <code>head_node</code>.
     * 
     * @param head_node the <code>Node</code> to be built.
     */
    protected void build(Node head_node) {
        // The checker fills the node's "ERROR" attribute and the display reads it, so check must
        // run before getErrors.
        head_node.setNodeChecker(new MemberChecker());
        head_node.setErrorDisplay(new MemberError());
    }
    
    /**
     * Get node types of top nodes.
     * 
     * @return array of top node types.
     */
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
    
    /**
     * Only type declarations are visited; their nested types are checked as members but also
     * reached as head nodes of their own.
     */
    private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };
    
    /**
     * The codes only need to be distinct for the four access levels, because check compares them
     * for equality only; their values imply no order.
     */
    private static int getAccessibility(int modifier) {
        if (XModifierUtil.isPublic(modifier)) {
            return 1;
        } else if (XModifierUtil.isProtected(modifier)) {
            return 4;
        } else if (XModifierUtil.isPrivate(modifier)) {
            return 2;
        } else {
            return 0;//default
        }
    }
    
    private static boolean isInvalidModifier(int stored_modifier, int modifier) {
        // True only when the current member is final and the last accepted one is not. For
        // example, "int a; final int b;" flags b, while "final int a; int b;" passes.
        if (!XModifierUtil.isFinal(stored_modifier) && XModifierUtil.isFinal(modifier)) {
            return true;
        } else {
            return false;
        }
    }
    
    private final class MemberChecker implements IJavaNodeChecker {
        public MemberChecker() {
        }
        
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
            List<IXBodyDeclaration> members = tdecl.bodyDeclarations();
            int store_modifier = -1;
            int stored_type = -1;
            int accessibility = -1;
            Boolean is_static = null;
            
            // New errors are appended to any list already on the node, so earlier entries for the
            // same node are kept.
            List<ErrorInfo> errors = (List<ErrorInfo>) node.getAttribute("ERROR"); //$NON-NLS-1$
            if (errors == null) {
                errors = new ArrayList<ErrorInfo>();
            }
            
            for (IXBodyDeclaration bd : members) {
                int t = bd.getNodeType();
                ErrorInfo err = null;
                // A different node type clears all state, including is_static; members of kinds
                // not handled below therefore break the run.
                if (stored_type != t) {
                    store_modifier = -1;
                    stored_type = -1;
                    accessibility = -1;
                    is_static = null;
                }
                if (t == IXASTNode.FIELD_DECLARATION) { // field declaration
                    IXFieldDeclaration fdecl = (IXFieldDeclaration) bd;
                    int modifier = fdecl.getModifiers();
                    int access = getAccessibility(modifier);
                    Boolean is_field_static = XModifierUtil.isStatic(modifier);
                    // is_static is only read when stored_type already matches, and it is always
                    // set together with stored_type, so it is not null there. A different access
                    // level or static-ness starts a new run with this field.
                    if (stored_type == t && accessibility == access && is_static.booleanValue() == is_field_static.booleanValue()) {
                        // On a violation, the stored flags stay non-final, so every later final
                        // member of the same run is flagged as well.
                        if (isInvalidModifier(store_modifier, modifier)) {
                            err = new ErrorInfo(bd);
                        } else {
                            store_modifier = modifier;
                            stored_type = t;
                            is_static = is_field_static;
                            accessibility = access;
                        }
                    } else {
                        store_modifier = modifier;
                        stored_type = t;
                        is_static = is_field_static;
                        accessibility = access;
                    }
                } else if (t == IXASTNode.METHOD_DECLARATION) { // method declaration
                    IXMethodDeclaration mdecl = (IXMethodDeclaration) bd;
                    // Only ordinary methods are ordered. A constructor clears the state, so
                    // methods before and after it never share a run.
                    if (!mdecl.isConstructor()) {
                        int modifier = mdecl.getModifiers();
                        int access = getAccessibility(modifier);
                        Boolean is_method_static = XModifierUtil.isStatic(modifier);
                        if (stored_type == t && accessibility == access && is_static.booleanValue() == is_method_static.booleanValue()) {
                            if (isInvalidModifier(store_modifier, modifier)) {
                                err = new ErrorInfo(bd);
                            } else {
                                store_modifier = modifier;
                                stored_type = t;
                                is_static = is_method_static;
                                accessibility = access;
                            }
                        } else {
                            store_modifier = modifier;
                            stored_type = t;
                            is_static = is_method_static;
                            accessibility = access;
                        }
                    } else {
                        store_modifier = -1;
                        stored_type = -1;
                        accessibility = -1;
                        is_static = null;
                    }
                } else {
                    // Any other member kind was already handled by the reset above and adds
                    // nothing here.
                    if (t == IXASTNode.TYPE_DECLARATION) { // type declaration
                        IXTypeDeclaration td = (IXTypeDeclaration) bd;
                        int modifier = td.getModifiers();
                        int access = getAccessibility(modifier);
                        Boolean is_method_static = XModifierUtil.isStatic(modifier);
                        if (stored_type == t && accessibility == access && is_static.booleanValue() == is_method_static.booleanValue()) {
                            if (isInvalidModifier(store_modifier, modifier)) {
                                err = new ErrorInfo(bd);
                            } else {
                                store_modifier = modifier;
                                stored_type = t;
                                is_static = is_method_static;
                                accessibility = access;
                            }
                        } else {
                            store_modifier = modifier;
                            stored_type = t;
                            is_static = is_method_static;
                            accessibility = access;
                        }
                    }
                }
                if (err != null) {
                    errors.add(err);
                }
            }
            node.setAttribute("ERROR", errors); //$NON-NLS-1$
            // TRUE when the accumulated list is non-empty.
            return (errors.size() > 0) ? ICheckerType.TRUE : ICheckerType.FALSE;
        }
    }
    
    /**
     * Holds the node at which an error is positioned and the name shown in the message.
     */
    private static class ErrorInfo {
        private IXASTNode _node;
        
        private String _name;
        
        ErrorInfo(IXBodyDeclaration node) {
            int type = node.getNodeType();
            if (type == IXASTNode.FIELD_DECLARATION) { // field declaration
                IXFieldDeclaration fdecl = (IXFieldDeclaration) node;
                _node = node;
                List<IXVariableDeclarationFragment> frags = fdecl.fragments();
                _name = ""; //$NON-NLS-1$
                StringBuilder sb = new StringBuilder();
                for (IXVariableDeclarationFragment f : frags) {
                    sb.append(f.getName().getIdentifier()).append(",");
                }
                // Names from one declaration are joined with commas, for example "a,b" for "int a,
                // b;". Fields are positioned at the whole declaration, while methods and types use
                // their name node.
                _name = sb.toString().substring(0, sb.length() - 1);
            } else if (type == IXASTNode.METHOD_DECLARATION) { // method declaration
                IXMethodDeclaration mdecl = (IXMethodDeclaration) node;
                _node = mdecl.getName();
                _name = mdecl.getName().getIdentifier();
            } else if (type == IXASTNode.TYPE_DECLARATION) { // type declaration
                IXTypeDeclaration tdecl = (IXTypeDeclaration) node;
                _node = tdecl.getName();
                _name = tdecl.getName().getIdentifier();
            }
        }
        
        final IXASTNode getDisplayNode() {
            return _node;
        }
        
        final String getName() {
            return _name;
        }
    }
    
    private final class MemberError implements IJavaErrorDisplay {
        public MemberError() {
        }
        
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // Produces one error per stored ErrorInfo at its node, using message 1 with the member
            // name; without the attribute the result is empty.
            List<ErrorInfo> list = (List<ErrorInfo>) node.getAttribute("ERROR"); //$NON-NLS-1$
            List<JtestError> errors = new ArrayList<JtestError>();
            if (list != null) {
                for (ErrorInfo errinfo : list) {
                    JtestError err = new JtestError(getPosition(errinfo.getDisplayNode()), getErrorMessage(1, errinfo.getName()));
                    errors.add(err);
                }
            }
            return toJtestErrorArray(errors);
        }
    }
    
}
