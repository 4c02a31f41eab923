package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * A class that assists in working with java.util.collection type and method calls.
 * </p>
 */

public abstract class AbstractCollectionRule extends JavaRule {
    /**
     * Returned as-is from getHeadNodeTypes, so this array must not be modified after class
     * initialization.
     */
    private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION,
            IXASTNode.ANNOTATION_TYPE_DECLARATION };

    private static final String COPY = "copy"; //$NON-NLS-1$
    private static final String ARRAYS = "Arrays"; //$NON-NLS-1$
    private static final String AS_LIST = "asList"; //$NON-NLS-1$
    private static final String MAP = "Map"; //$NON-NLS-1$
    private static final String JAVA_UTIL_ARRAYS = "java.util.Arrays"; //$NON-NLS-1$
    private static final String COLLECTIONS = "Collections"; //$NON-NLS-1$
    private static final String JAVA_UTIL_COLLECTIONS = "java.util.Collections"; //$NON-NLS-1$
    private static final String JAVA_UTIL_COLLECTION = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
    private static final String JAVA_UTIL_LIST = "java.util.List"; //$NON-NLS-1$
    private static final String JAVA_UTIL_SET = "java.util.Set"; //$NON-NLS-1$
    private static final String JAVA_UTIL_MAP = "java.util.Map"; //$NON-NLS-1$

    /**
     * ADD_METHODS is initialized at its declaration, so it exists before the static block below
     * adds to it. Moving it after the block would cause a NullPointerException during class
     * initialization.
     */
    private static final Set<String> ADD_METHODS = new HashSet<String>();
    private static final Set<String> REMOVE_METHODS;
    private static final Set<String> CHANGE_METHODS;
    private static final Set<String> COLLECTIONS_ADD_METHODS;
    private static final Set<String> COLLECTIONS_CHANGE_METHODS;
    private static final Set<String> EMPTY_COLLECTIONS;
    private static final Set<String> IMMUTABLE_COLLECTIONS;
    private static final Set<String> REMOVE_ONLY_SET;

    static {
        // Names from several collection and map types are mixed here. A name counts no matter
        // which receiver declares it, so callers check the receiver type separately. "setSize" is
        // in both the add and remove sets. Repeated "remove" entries are harmless set duplicates.
        ADD_METHODS.add( "add" ); //$NON-NLS-1$
        ADD_METHODS.add( "addAll" ); //$NON-NLS-1$
        REMOVE_METHODS = new HashSet<String>();
        REMOVE_METHODS.add( "clear" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "remove" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "removeAll" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "retainAll" ); //$NON-NLS-1$
        CHANGE_METHODS = new HashSet<String>();
        CHANGE_METHODS.add( "set" ); //$NON-NLS-1$
        ADD_METHODS.add( "addElement" ); //$NON-NLS-1$
        ADD_METHODS.add( "ensureCapacity" ); //$NON-NLS-1$
        ADD_METHODS.add( "insertElementAt" ); //$NON-NLS-1$
        ADD_METHODS.add( "setSize" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "removeAllElements" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "removeElement" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "removeElementAt" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "removeRange" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "setSize" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "trimToSize" ); //$NON-NLS-1$
        CHANGE_METHODS.add( "setElementAt" ); //$NON-NLS-1$
        ADD_METHODS.add( "push" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "pop" ); //$NON-NLS-1$
        ADD_METHODS.add( "addFirst" ); //$NON-NLS-1$
        ADD_METHODS.add( "addLast" ); //$NON-NLS-1$
        ADD_METHODS.add( "offer" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "remove" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "removeFirst" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "removeLast" ); //$NON-NLS-1$
        ADD_METHODS.add( "put" ); //$NON-NLS-1$
        ADD_METHODS.add( "putAll" ); //$NON-NLS-1$
        ADD_METHODS.add( "putIfAbsent" ); //$NON-NLS-1$
        REMOVE_METHODS.add( "remove" ); //$NON-NLS-1$
        CHANGE_METHODS.add( "replace" ); //$NON-NLS-1$
        COLLECTIONS_ADD_METHODS = new HashSet<String>();
        COLLECTIONS_ADD_METHODS.add( "addAll" ); //$NON-NLS-1$
        COLLECTIONS_CHANGE_METHODS = new HashSet<String>();
        COLLECTIONS_CHANGE_METHODS.add( "swap" ); //$NON-NLS-1$
        COLLECTIONS_CHANGE_METHODS.add( "sort" ); //$NON-NLS-1$
        COLLECTIONS_CHANGE_METHODS.add( "reverse" ); //$NON-NLS-1$
        COLLECTIONS_CHANGE_METHODS.add( "shuffle" ); //$NON-NLS-1$
        COLLECTIONS_CHANGE_METHODS.add( "fill" ); //$NON-NLS-1$
        COLLECTIONS_CHANGE_METHODS.add( "copy" ); //$NON-NLS-1$
        COLLECTIONS_CHANGE_METHODS.add( "rotate" ); //$NON-NLS-1$
        COLLECTIONS_CHANGE_METHODS.add( "replaceAll" ); //$NON-NLS-1$
        EMPTY_COLLECTIONS = new HashSet<String>();
        EMPTY_COLLECTIONS.add( "EMPTY_LIST" ); //$NON-NLS-1$
        EMPTY_COLLECTIONS.add( "EMPTY_MAP" ); //$NON-NLS-1$
        EMPTY_COLLECTIONS.add( "EMPTY_SET" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS = new HashSet<String>();
        IMMUTABLE_COLLECTIONS.add( "emptySet" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "emptyList" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "emptyMap" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "nCopies" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "singleton" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "singletonList" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "singletonMap" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "unmodifiableCollection" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "unmodifiableList" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "unmodifiableMap" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "unmodifiableSet" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "unmodifiableSortedMap" ); //$NON-NLS-1$
        IMMUTABLE_COLLECTIONS.add( "unmodifiableSortedSet" ); //$NON-NLS-1$
        // Map views that allow removal but not addition.
        REMOVE_ONLY_SET = new HashSet<String>();
        REMOVE_ONLY_SET.add( "keySet" ); //$NON-NLS-1$
        REMOVE_ONLY_SET.add( "entrySet" ); //$NON-NLS-1$
        REMOVE_ONLY_SET.add( "values" ); //$NON-NLS-1$
    }

    protected AbstractCollectionRule(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Returns the right-hand sides of the assignments to the given variable, in input order. For
     * "a = b = x" the result for a is b, not the nested assignment. Only one level is unwrapped,
     * so "a = b = c = x" also yields b.
     */
    public List<IXExpression> getMatchingAssignments(IXVariableBinding variableBinding, List<IXAssignment> assignments) {

        List<IXExpression> matching = new ArrayList<IXExpression>();

        int size = assignments.size();
        for (int i = 0; i < size; i++) {
            IXAssignment assignment = assignments.get(i);
            IXExpression leftHandSide = assignment.getLeftHandSide();
            if (isMatch(leftHandSide, variableBinding)) {
                IXExpression rightHandSide = assignment.getRightHandSide();
                // chained assignment: use the target of the nested assignment
                if (rightHandSide.getNodeType() == IXASTNode.ASSIGNMENT) {
                    rightHandSide = ((IXAssignment)rightHandSide).getLeftHandSide();
                }
                matching.add(rightHandSide);
            }
        }

        return matching;
    }

    /**
     * Null entries are skipped. Calls whose declaring class is Collections are matched by
     * argument, and every other call is matched by its receiver. A call without a receiver
     * expression never matches, because isMatch returns false for null.
     */
    public List<IXMethodInvocation> getMatchingInvocations(List<IXMethodInvocation> xmis, IXVariableBinding ixvb) {
        List<IXMethodInvocation> matching = new ArrayList<IXMethodInvocation>();

        Iterator<IXMethodInvocation> iter = xmis.iterator();
        while (iter.hasNext()) {
            IXMethodInvocation xmi = iter.next();
            if (xmi == null) {
                continue;
            } else if (isCollectionsReference(xmi)) { //Check for Collections reference.
                String name = xmi.getName().getIdentifier();
                List<IXExpression> arguments = xmi.arguments();
                for (int j = 0; j < arguments.size(); j++) {
                    IXExpression xe = arguments.get(j);
                    if (isMatch(xe, ixvb)) {
                        // for copy only the first argument counts
                        if (!COPY.equals(name) || j == 0) {
                            matching.add(xmi);
                            break;
                        }
                    }
                }
            } else {
                //Simple comparison for match check  
                IXExpression xe = xmi.getExpression();
                if (isMatch(xe, ixvb)) {
                    matching.add(xmi);
                }
            }
        }

        return matching;
    }

    /**
     * Check for Arrays.asList with method name "asList".
     * 
     * @param xmi the method invocation.
     * @return true if the invocation is Arrays.asList and false otherwise.
     */
    public boolean isAsList(IXMethodInvocation xmi) {
        // Passing the invocation makes isReference check the declaring class of the resolved
        // method.
        if (isArraysReference(xmi)) {
            IXSimpleName xsn = xmi.getName();
            if (AS_LIST.equals(xsn.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches constants such as "Collections.EMPTY_LIST" or "java.util.Collections.EMPTY_LIST" by
     * qualifier text and field name.
     */
    public boolean isEmptyCollections(IXQualifiedName xqn) {
        if (isCollectionsReference(xqn.getQualifier())) {
            IXSimpleName xsn = xqn.getName();
            return EMPTY_COLLECTIONS.contains(xsn.getIdentifier());
        }
        return false;
    }

    /**
     * The method name comes from the resolved binding, so an unresolved call returns false even if
     * its text matches.
     */
    public boolean isImmutableCollections(IXMethodInvocation xmi) {
        if (isCollectionsReference(xmi)) {
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if (!isNullBinding(ixmb)) {
                String name = ixmb.getName();
                return IMMUTABLE_COLLECTIONS.contains(name);
            }
        }
        return false;
    }

    /**
     * True for keySet, entrySet or values on a method whose declaring class has Map in its
     * hierarchy. An unresolved binding gives false.
     */
    public boolean isRemoveOnlySet(IXMethodInvocation xmi) {
        if (isMapReference(xmi)) {
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if (!isNullBinding(ixmb)) {
                String name = ixmb.getName();
                return REMOVE_ONLY_SET.contains(name);
            }
        }
        return false;
    }

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    /**
     * Returns true if given method adds elements to a collection.
     * 
     * @param name the method name.
     * @return true if given method adds elements to a collection.
     */
    public static boolean isAddMethod(String name) {
        // Only the name is checked, so "setSize" is true here and also in isRemoveMethod.
        return ADD_METHODS.contains(name);
    }

    /**
     * Check for Arrays reference.
     * 
     * @param xe the expression.
     * @return true if the expression is Arrays reference and false otherwise.
     */
    public static boolean isArraysReference(IXExpression xe) {
        return isReference(xe, ARRAYS, JAVA_UTIL_ARRAYS);
    }

    /**
     * Returns true if given method modifies a single item in the collection or array.
     * 
     * @param name the method name.
     * @return true if given method modifies a single item in the collection or array
     *         such as with <code>List.set()</code>.
     */
    public static boolean isChangeMethod(String name) {
        return CHANGE_METHODS.contains(name);
    }

    /**
     * Returns true if given type is a 'java.util.Collection'.
     * 
     * @param ixtb The type.
     * @param hierarchy The type hierarchy.
     * @return true if given type is a 'java.util.Collection'.
     */
    public static boolean isCollection(IXTypeBinding ixtb, List hierarchy) {
        return isType(ixtb, hierarchy, JAVA_UTIL_COLLECTION);
    }

    /**
     * Returns true if given method is "addAll" method of 'java.util.Collections'.
     * 
     * @param name the method name.
     * @return true if given method is "addAll" method of 'java.util.Collections'.
     */
    public static boolean isCollectionsAddMethod(String name) {
        return COLLECTIONS_ADD_METHODS.contains(name);
    }

    /**
     * Returns true if given method modifies list parameters such as <code>Collections.shuffle()</code>.
     * 
     * @param name the method name.
     * @return true if given method modifies list parameters such as <code>Collections.shuffle()</code>.
     */
    public static boolean isCollectionsChangeMethod(String name) {
        return COLLECTIONS_CHANGE_METHODS.contains(name);
    }

    /**
     * Check for Collections reference.
     * 
     * @param xe the expression.
     * @return true if the expression is Collections reference and false otherwise.
     */
    public static boolean isCollectionsReference(IXExpression xe) {
        return isReference(xe, COLLECTIONS, JAVA_UTIL_COLLECTIONS);
    }

    /**
     * Returns true if given type is a 'java.util.List'.
     * 
     * @param ixtb The type.
     * @param hierarchy The type hierarchy.
     * @return true if given type is a 'java.util.List'.
     */
    public static boolean isList(IXTypeBinding ixtb, List hierarchy) {
        return isType(ixtb, hierarchy, JAVA_UTIL_LIST);
    }

    /**
     * Returns true if given type is a 'java.util.Map'.
     * 
     * @param ixtb The type.
     * @param hierarchy The type hierarchy.
     * @return true if given type is a 'java.util.Map'.
     */
    public static boolean isMap(IXTypeBinding ixtb, List hierarchy) {
        return isType(ixtb, hierarchy, JAVA_UTIL_MAP);
    }

    /**
     * Check for Map reference.
     * 
     * @param xe the expression.
     * @return true if the expression is Map reference and false otherwise.
     */
    public static boolean isMapReference(IXExpression xe) {
        return isReference(xe, MAP, JAVA_UTIL_MAP);
    }

    /**
     * This returns true if the expression is the given variable. If
     * the expression is a field access, then it checks the field
     * access's name (the right hand element), otherwise it just checks if it is
     * the given variable.
     * 
     * @param xe The expression to compare.
     * @param ixvb The IXVariableBinding to compare with.
     * @return True if the expressions match.
     */
    public static boolean isMatch(IXExpression xe, IXVariableBinding ixvb) {
        // Only names and field accesses can match. For "this.x" the field name is resolved. Any
        // other expression kind, such as a method call or array access, leaves ixb null and gives
        // false. Matching is by binding, so a different variable with the same name does not
        // match.
        if (xe == null) {
            return false;
        }
        IXBinding ixb = null;
        if (xe instanceof IXName) {
            IXName xn = (IXName) xe;
            ixb = xn.resolveBinding();
        } else if (xe instanceof IXFieldAccess) {
            IXFieldAccess xfa = (IXFieldAccess) xe;
            IXSimpleName xsn = xfa.getName();
            ixb = xsn.resolveBinding();
        }
        // The binding check comes first so equals is never called on an unresolved binding.
        if (isNullBinding( ixb ) || !ixb.equals(ixvb)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if given method removes elements from a collection.
     * 
     * @param name the method name.
     * @return true if given method removes elements from a collection.
     */
    public static boolean isRemoveMethod(String name) {
        return REMOVE_METHODS.contains(name);
    }

    /**
     * Returns true if given type is a 'java.util.Set'.
     * 
     * @param ixtb The type.
     * @param hierarchy The type hierarchy.
     * @return true if given type is a 'java.util.Set'.
     */
    public static boolean isSet(IXTypeBinding ixtb, List hierarchy) {
        return isType(ixtb, hierarchy, JAVA_UTIL_SET);
    }

    /**
     * Check for reference.
     * 
     * @param xe the expression.
     * @param simpleName the simple name of given object class.
     * @param fqn the fully qualified name of given object class.
     * @return true if the expression is reference and false otherwise.
     */
    private static boolean isReference(IXExpression xe, String simpleName, String fqn) {
        // The three checks are independent, and a null expression gives false. A method invocation
        // matches when either name appears in its declaring class hierarchy. For example, keySet
        // on a class whose hierarchy includes java.util.Map counts as a Map reference.
        if (xe != null) {
            int nodeType = xe.getNodeType();
            if (nodeType == IXASTNode.METHOD_INVOCATION) { // Method invocation: check the declaring class hierarchy.
                IXMethodInvocation xmi = (IXMethodInvocation) xe;
                IXMethodBinding ixmb = xmi.resolveMethodBinding();
                if (!isNullBinding(ixmb)) {
                    IXTypeBinding ixtb = ixmb.getDeclaringClass();
                    List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
                    if (ixtb.isHierarchyContain(hier, simpleName) || ixtb.isHierarchyContain(hier, fqn)) {
                        return true;
                    }
                }

            }
            // Compared by text alone without resolving a binding, so any simple name spelled "Map"
            // or "Collections" matches.
            if (nodeType == IXASTNode.SIMPLE_NAME) { // Simple name: compare with the simple class name.
                IXSimpleName xsn = (IXSimpleName) xe;
                String name = xsn.getIdentifier();
                if (simpleName.equals(name)) {
                    return true;
                }
            }
            // Only the exact fully qualified text matches here. A partially qualified name does
            // not.
            if (nodeType == IXASTNode.QUALIFIED_NAME) { // Qualified name: compare with the fully qualified class name.
                IXQualifiedName xqn = (IXQualifiedName) xe;
                String name = xqn.getFullyQualifiedName();
                if (fqn.equals(name)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * The answer depends on the hierarchy list the caller supplies, since none is computed here.
     */
    private static boolean isType(IXTypeBinding ixtb, List hierarchy, String type) {
        return ixtb.isHierarchyContain(hierarchy, type);
    }
}
