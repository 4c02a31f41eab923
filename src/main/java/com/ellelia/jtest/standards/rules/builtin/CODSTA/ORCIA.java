/*
 * Checks that the direct members of each type declaration are ordered from widest to narrowest
 * access: public, protected, package-private, then private. MemberChecker walks the members in
 * declaration order and splits them into runs of consecutive members that share a node type and
 * static-ness; for methods a run also shares constructor-ness. Each member in a run is compared
 * with the last member that was in order, and a member that widens access is recorded as an
 * ErrorInfo, together with the narrowest access used so far in the run. The list is stored in the
 * node's "ERROR" attribute, which MemberError later reads to build positioned messages, so check
 * must run on a node before getErrors.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The implementation of ORCIA rule.
 */
public class ORCIA extends JavaRule {
    
    public ORCIA(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }
    
    /**
     * Method that is to build given <code>head_node</code>.
     * 
     * @param head_node the <code>Node</code> to be built.
     */
    protected void build(Node head_node) {
        // The checker and the display never call each other; they only share the node's "ERROR"
        // attribute.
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
     * Only type declarations are visited, and each one is checked only over its own
     * bodyDeclarations list.
     */
    private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };
    
    // public | private | protected
    private static final int ALL_ACCESS = 7;
    
    // index: 1 public, 2 protected, 3 package-private, 4 private
    private static String getIndexName(int index) {
        // Turns an index from getModifierIndex back into the label that getModifier produces, by
        // passing getModifier a modifier value for that index; any index outside 1 to 4 gets the
        // same label as index 1.
        if (index == 1) {
            return getModifier(1);
        } else if (index == 2) {
            return getModifier(4);
        } else if (index == 3) {
            return getModifier(0);
        } else if (index == 4) {
            return getModifier(2);
        }
        return getModifier(1);
    }
    
    private static String getModifier(int modifierParam) {
        // Masking keeps only the access flags, so static, final and other bits never change the
        // label; with none of the three set, the member has no access keyword and gets the
        // unquoted package-private label.
        int modifier = modifierParam & ALL_ACCESS;
        if (XModifierUtil.isPublic(modifier)) {
            return "\"public\""; //$NON-NLS-1$
        } else if (XModifierUtil.isProtected(modifier)) {
            return "\"protected\""; //$NON-NLS-1$
        } else if (XModifierUtil.isPrivate(modifier)) {
            return "\"private\""; //$NON-NLS-1$
        } else {
            return "package-private"; //$NON-NLS-1$
        }
    }
    
    private static Integer getModifierIndex(int modifierParam) {
        // Orders access from widest to narrowest, so a larger index means narrower access;
        // ErrorInfo relies on this order when it searches for a narrower access already used in a
        // run.
        int modifier = modifierParam & ALL_ACCESS;
        int index = 1;
        if (XModifierUtil.isPublic(modifier)) {
            index = 1;
        } else if (XModifierUtil.isProtected(modifier)) {
            index = 2;
        } else if (XModifierUtil.isPrivate(modifier)) {
            index = 4;
        } else {
            index = 3;
        }
        return index;
        
    }
    
    private static boolean isInvalidModifier(int storedModifierParam, int modifierParam) {
        // Returns true when the current member is wider than the stored one. For example, a stored
        // protected member followed by a public one gives true, while a stored public member never
        // gives true.
        int stored_modifier = storedModifierParam & ALL_ACCESS;
        int modifier = modifierParam & ALL_ACCESS;
        if (XModifierUtil.isPublic(stored_modifier)) {
            return false;
        } else if (XModifierUtil.isProtected(stored_modifier)) {
            return XModifierUtil.isPublic(modifier);
        } else if (XModifierUtil.isPrivate(stored_modifier)) {
            return !XModifierUtil.isPrivate(modifier);
        } else {
            // Both values are masked, so zero means the current member has no access keyword;
            // after a package-private member, only another package-private or a private member is
            // accepted.
            if (modifier == 0 || XModifierUtil.isPrivate(modifier)) {
                return false;
            }
            return true;
        }
    }
    
    private final class MemberChecker implements IJavaNodeChecker {
        public MemberChecker() {
        }
        
        /**
         * Each member is compared only with the last accepted member of its run, never with
         * members of earlier runs, so a public field after a private method is not flagged.
         */
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
            List<IXBodyDeclaration> members = tdecl.bodyDeclarations();
            Iterator<IXBodyDeclaration> iter = members.iterator();
            int stored_type = -1;
            // modifier holds the flags of the last accepted member in the run. mod_list holds the
            // access indexes of every member seen in the run, flagged ones included.
            int modifier = -1;
            Set<Integer> mod_list = new HashSet<Integer>();
            Boolean is_constructor = null;
            Boolean is_static = null;
            
            // New errors are appended to any list already stored on the node, so entries from
            // earlier checks of the same node are kept.
            List<ErrorInfo> errors = (List<ErrorInfo>) node.getAttribute("ERROR"); //$NON-NLS-1$
            if (errors == null) {
                errors = new ArrayList<ErrorInfo>();
            }
            
            while (iter.hasNext()) {
                IXBodyDeclaration bd = iter.next();
                int t = bd.getNodeType();
                // A change of node type ends the run. Member kinds other than fields, methods and
                // types only trigger this reset, so they also split runs.
                if (stored_type != t) {
                    stored_type = -1;
                    modifier = -1;
                    mod_list = new HashSet<Integer>();
                }
                ErrorInfo err = null;
                if (t == IXASTNode.FIELD_DECLARATION) { // field declaration
                    IXFieldDeclaration fdecl = (IXFieldDeclaration) bd;
                    int fmod = fdecl.getModifiers();
                    // The first field of a run only sets the reference state and can never be
                    // flagged.
                    if (stored_type == -1) {
                        stored_type = t;
                        modifier = fmod;
                        mod_list = new HashSet<Integer>();
                        if (XModifierUtil.isStatic(fmod)) {
                            is_static = true;
                        } else {
                            is_static = false;
                        }
                    } else if (XModifierUtil.isStatic(fmod) == is_static.booleanValue()) {
                        // On a violation, modifier keeps its earlier value, so later members are
                        // still compared with the last member that was in order. mod_list is
                        // passed before this member's own index is added.
                        if (isInvalidModifier(modifier, fmod)) {
                            err = new ErrorInfo(bd, mod_list);
                        } else {
                            modifier = fmod;
                        }
                    } else {
                        // A change between static and instance starts a new run at this field,
                        // without an error.
                        modifier = fmod;
                        mod_list = new HashSet<Integer>();
                        if (XModifierUtil.isStatic(fmod)) {
                            is_static = true;
                        } else {
                            is_static = false;
                        }
                    }
                    // Added for every field, flagged or not, so the suggestion for a later member
                    // can name this access too.
                    mod_list.add(getModifierIndex(fmod));
                } else if (t == IXASTNode.METHOD_DECLARATION) { // method declaration
                    IXMethodDeclaration mdecl = (IXMethodDeclaration) bd;
                    int mmod = mdecl.getModifiers();
                    if (stored_type == -1) {
                        stored_type = t;
                        modifier = mmod;
                        mod_list = new HashSet<Integer>();
                        if (mdecl.isConstructor()) {
                            is_constructor = true;
                        } else {
                            is_constructor = false;
                        }
                        if (XModifierUtil.isStatic(mmod)) {
                            is_static = true;
                        } else {
                            is_static = false;
                        }
                    } else if (XModifierUtil.isStatic(mmod) == is_static.booleanValue()) {
                        // Constructors and ordinary methods form separate runs; switching between
                        // them resets the reference state without reporting anything.
                        if (mdecl.isConstructor() == is_constructor.booleanValue()) {
                            if (isInvalidModifier(modifier, mmod)) {
                                err = new ErrorInfo(bd, mod_list);
                            } else {
                                modifier = mmod;
                            }
                        } else {
                            modifier = mmod;
                            mod_list = new HashSet<Integer>();
                            if (mdecl.isConstructor()) {
                                is_constructor = true;
                            } else {
                                is_constructor = false;
                            }
                        }
                    } else {
                        modifier = mmod;
                        mod_list = new HashSet<Integer>();
                        // Here is_constructor must be set directly because the new run starts at
                        // this method rather than through the stored_type == -1 path.
                        is_constructor = mdecl.isConstructor();
                        if (XModifierUtil.isStatic(mmod)) {
                            is_static = true;
                        } else {
                            is_static = false;
                        }
                    }
                    mod_list.add(getModifierIndex(mmod));
                } else if (t == IXASTNode.TYPE_DECLARATION) { // type declaration
                    IXTypeDeclaration td = (IXTypeDeclaration) bd;
                    int tmod = td.getModifiers();
                    // Equivalent to stored_type == -1, because the reset above already cleared
                    // stored_type whenever the type differed.
                    if (stored_type != t) {
                        stored_type = t;
                        modifier = tmod;
                        mod_list = new HashSet<Integer>();
                        if (XModifierUtil.isStatic(tmod)) {
                            is_static = true;
                        } else {
                            is_static = false;
                        }
                    } else if (XModifierUtil.isStatic(tmod) == is_static.booleanValue()) {
                        if (isInvalidModifier(modifier, tmod)) {
                            err = new ErrorInfo(bd, mod_list);
                        } else {
                            modifier = tmod;
                        }
                    } else {
                        modifier = tmod;
                        mod_list = new HashSet<Integer>();
                        if (XModifierUtil.isStatic(tmod)) {
                            is_static = true;
                        } else {
                            is_static = false;
                        }
                    }
                    mod_list.add(getModifierIndex(tmod));
                }
                if (err != null) {
                    errors.add(err);
                }
            }
            
            node.setAttribute("ERROR", errors); //$NON-NLS-1$
            
            // TRUE when the accumulated list is non-empty, including entries left from earlier
            // checks of this node.
            return (errors.size() > 0) ? ICheckerType.TRUE : ICheckerType.FALSE;
        }
    }
    
    /**
     * Captures everything the message needs at creation time: the node to point at, the member
     * name, its current access label and a suggested narrower access.
     */
    private static class ErrorInfo {
        private IXASTNode _display;
        
        private String _name;
        
        private final String _correctModifier;
        
        private final String _currentModifier;
        
        ErrorInfo(IXBodyDeclaration node, Set<Integer> mod_list) {
            int type = node.getNodeType();
            int curr_modifier = -1;
            if (type == IXASTNode.FIELD_DECLARATION) { // field declaration
                IXFieldDeclaration fdecl = (IXFieldDeclaration) node;
                _display = fdecl;
                List<IXVariableDeclarationFragment> frags = fdecl.fragments();
                curr_modifier = fdecl.getModifiers();
                _name = ""; //$NON-NLS-1$
                StringBuilder sb = new StringBuilder();
                for (IXVariableDeclarationFragment f : frags) {
                    sb.append(f.getName().getIdentifier()).append(",");
                }
                // Joins the names of all variables in one declaration; for example, "int a, b;"
                // gives "a,b" after the trailing comma is cut off. Fields are reported at the
                // whole declaration.
                _name = sb.toString().substring(0, sb.length() - 1);
            } else if (type == IXASTNode.METHOD_DECLARATION) { // method declaration
                IXMethodDeclaration mdecl = (IXMethodDeclaration) node;
                // Methods and types are reported at their name node rather than at the whole
                // declaration.
                _display = mdecl.getName();
                curr_modifier = mdecl.getModifiers();
                _name = mdecl.getName().getIdentifier();
            } else if (type == IXASTNode.TYPE_DECLARATION) { // type declaration
                IXTypeDeclaration tdecl = (IXTypeDeclaration) node;
                _display = tdecl.getName();
                curr_modifier = tdecl.getModifiers();
                _name = tdecl.getName().getIdentifier();
            }
            Iterator<Integer> iter = mod_list.iterator();
            Integer curr_index = getModifierIndex(curr_modifier);
            Integer correct_index = null;
            // Picks the smallest index in mod_list that is still larger than the current index,
            // which is the nearest narrower access used so far in the run. Example: mod_list {1,
            // 4} and a protected member (2) give 4, private; mod_list {1, 3, 4} gives 3,
            // package-private.
            while (iter.hasNext()) {
                Integer index = iter.next();
                if (correct_index == null) {
                    if (curr_index.compareTo(index) < 0) {
                        correct_index = index;
                    }
                } else {
                    if (correct_index.compareTo(index) > 0 && curr_index.compareTo(index) < 0) {
                        correct_index = index;
                    }
                }
            }
            // When no narrower access was seen in the run, the suggestion is an empty string.
            _correctModifier = correct_index == null ? "" : getIndexName(correct_index); //$NON-NLS-1$
            _currentModifier = getModifier(curr_modifier);
        }
        
        final String getCorrectModifier() {
            return _correctModifier;
        }
        
        final String getCurrentModifier() {
            return _currentModifier;
        }
        
        final IXASTNode getDisplayName() {
            return _display;
        }
        
        final String getName() {
            return _name;
        }
    }
    
    private final class MemberError implements IJavaErrorDisplay {
        public MemberError() {
        }
        
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // Produces one error per stored ErrorInfo, positioned at its display node. Message 1
            // receives the current access, the suggested access and the member name, in that
            // order; without the attribute the result is empty.
            List<ErrorInfo> list = (List<ErrorInfo>) node.getAttribute("ERROR"); //$NON-NLS-1$
            List<JtestError> errors = new ArrayList<JtestError>();
            if (list != null) {
                for (ErrorInfo errinfo : list) {
                    JtestError err = new JtestError(getPosition(errinfo.getDisplayName()), getErrorMessage(1, errinfo.getCurrentModifier(), errinfo.getCorrectModifier(), errinfo.getName()));
                    errors.add(err);
                }
            }
            return toJtestErrorArray(errors);
        }
    }
    
}
