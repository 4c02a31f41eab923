package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
Rule Description:
 
This rule flags non-final fields that are assigned only once (inline, in a single
initializer block or in every constructor) and therefore could be declared final.
*
*/
public class FF extends AbstractParameterizedRule{
    
    public static final String IGNORE_MUTABLE = "IGNORE_MUTABLE";
    private static final String IS_PRIVATE = "IS_PRIVATE";

    /**
     * This matches the initial value of _bIgnoreMutableObj, so an unset option behaves as the
     * default.
     */
    public static final boolean IGNORE_MUTABLE_DEFAULT = false;

    public FF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(new PrivateFieldChecker());
        head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
        // The option is read once when the rule is built, and every check uses this value.
        _bIgnoreMutableObj = getBooleanStoreValue(IGNORE_MUTABLE);
    }

    private boolean _bIgnoreMutableObj = false;

    /**
     * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
        // check() casts each head node to IXTypeDeclaration, so this type number must select only
        // such declarations.
        return new int[]{IXASTNode.TYPE_DECLARATION};
    }
    
    /**
     * Checks one type declaration and records one error for each field that passes couldBeFinal.
     * The errors are stored on the node under "ERRORS", and TRUE is returned only when that list
     * is not empty.
     */
    private final class PrivateFieldChecker implements IJavaNodeChecker{
        
        /**
         * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
         */
        @Override
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;

            // for interfaces, all the fields are constants
            if(typeDecl.isInterface()) {
                return FALSE;
            }

            // Skip types that declare native methods
            if (hasNativeMethod(typeDecl)) {
                return FALSE;
            }
            
            // Assignments and increments are later searched in this outermost type, because code
            // in any nested or enclosing class can reach a private field of this one. For a
            // top-level type this is the type itself.
            IXAbstractTypeDeclaration aTypeDecl = getEnclTypeIfAny(typeDecl);
            //if aTypeDecl isn't typeDecl, then typeDecl is an inner class
            boolean isInnerClass = !aTypeDecl.equals(typeDecl);
            // Only nested types are skipped for visibility; a public top-level class is still
            // checked.
            if (isInnerClass) {
                int modifiers = typeDecl.getModifiers();
                // Public and protected nested classes are skipped.
                if(XModifierUtil.isPublic(modifiers) || XModifierUtil.isProtected(modifiers)) {
                    return FALSE;
                }
            }

            // null means the type binding did not resolve. Both null and empty end the check with
            // no error.
            List<IXVariableDeclarationFragment> varDeclFrags = getCheckedFields(typeDecl, isInnerClass);
            if(varDeclFrags == null || varDeclFrags.isEmpty()) {
                return FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>(); // Could have 1 for each field
            Iterator<IXVariableDeclarationFragment> iter = varDeclFrags.iterator();
            while(iter.hasNext()) {
                IXVariableDeclarationFragment varDeclFrag = iter.next();
                IXVariableBinding varBind = varDeclFrag.resolveBinding();
                // A field whose binding does not resolve is skipped rather than flagged.
                if(isNullBinding(varBind)) {
                    continue;
                }
                // couldBeFinal compares assignment targets against this declaration binding with
                // equals.
                varBind = varBind.getVariableDeclarationBinding();
                // The mutable-type exclusion is applied only to fields that already pass
                // couldBeFinal.
                if(couldBeFinal(varBind, varDeclFrag, typeDecl, aTypeDecl) && !isExcludedMutable(varBind, typeDecl.getJavaProject())) {
                    addError(varDeclFrag, varBind.getModifiers(), errors);
                }
            }

            if(errors.isEmpty()) {
                return FALSE;
            }

            node.setAttribute("ERRORS", errors);

            return TRUE;
        }

        
        
        /*
         * Reports the error at the field name and records whether
         * the field is already private.
         */
        private void addError(IXVariableDeclarationFragment varDeclFrag, int modifiers, List<JtestError> errors) {
            IXSimpleName name = varDeclFrag.getName();
            JtestError error = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
            // The marker attribute holds the text "true" or "false", not a boolean.
            String sIsPrivate = XModifierUtil.isPrivate(modifiers) ? "true": "false";
            error.addExtraMarkerAttribute(IS_PRIVATE, sIsPrivate);
            errors.add(error);
        }

        /*
         * Performs the following checks:
         * (1) Returns false if the initializer does not contain a constant expression.
         * (2) Returns false if the field is volatile or modified by ++/--.
         * (3) Returns false if the field has an inline initializer and is also assigned elsewhere.
         * (4) Returns false if a static field of the enclosing type is assigned "this".
         * (5) Otherwise the assignments must pass isSafeFinal().
         *
         * NOTE: The checks are not entirely complete.  There are situations where
         * it is unsafe to flag a final and these situations are not truly examined.
         */
        private boolean couldBeFinal(IXVariableBinding vbind, IXVariableDeclarationFragment frag, IXTypeDeclaration typeDecl, IXAbstractTypeDeclaration enclTypeDecl) {
            IXExpression init = frag.getInitializer();
            // An inline initializer that reads a non-final variable disqualifies the field before
            // any assignment is examined.
            if((init != null) && !isConstantInitializer(init)) {
                return false;
            }

            // Volatile fields can be set after construction unlike final fields.
            if(XModifierUtil.isVolatile(vbind.getModifiers())) {
                return false;
            }

            // A field modified using the prefix/postfix operators cannot be final.
            if(isModifiedPrefixPostfix(vbind, enclTypeDecl)) {
                return false;
            }

            // checkThis is set only for a static field whose erased type equals a type enclosing
            // the declaration, such as a static Node<String> field declared inside class Node<T>.
            boolean checkThis = false;
            boolean isStatic = XModifierUtil.isStatic(vbind.getModifiers());
            if(isStatic) {
                //if the static field is the same type as the enclosing type, keep track of it,
                // if there is an assignment with an expression using the keyword "this",
                //it is not safe to set this as a final
                if(isSameTypeAsEnclosing(vbind.getType(), frag)) {
                    checkThis = true;
                }
            }

            // Find assignments of this field
            List<IXExpression> inits = new ArrayList<IXExpression>();
            boolean isAssignedThis = false;
            // Every assignment in the outermost type is scanned, so an assignment made from a
            // nested class also counts against the field.
            List<IXAssignment> assigns = enclTypeDecl.findNodes(new int[]{IXASTNode.ASSIGNMENT});
            for(IXAssignment assign : assigns) {
                IXExpression lhs = assign.getLeftHandSide();
                IXVariableBinding otherVarBind = RulesUtil.getVariableBinding(lhs);
                if(isNullBinding(otherVarBind)) {
                    continue;
                }
                if (otherVarBind.equals(vbind)) {
                    // When an inline initializer exists, the first matching assignment ends the
                    // check. So "int a = 1;" plus "a = 2;" in a constructor is not flagged.
                    if(init != null) {
                        // If there is an inline initializer and another assignment,
                        // no need to continue.
                        return false;
                    }
                    // The target expression is kept rather than the whole assignment. isSafeFinal
                    // finds its enclosing method or initializer, and isValidBlockAssignments walks
                    // up from its parent.
                    inits.add(lhs);
                    
                    //Check if any assignments to the field use "this"
                    IXExpression xe = RulesUtil.findExpression(assign.getRightHandSide());
                    if (xe.getNodeType() == IXASTNode.THIS_EXPRESSION) {
                        isAssignedThis = true;
                    }
                }
            }
            // With no assignments, the field is flagged only when it has an inline initializer.
            // For a checkThis field, that initializer must also fail the node-type test applied to
            // right-hand sides above.
            if(inits.size() == 0) {
                // a field that is never assigned is not flagged
                if(init == null) {
                    return false;
                } else if (checkThis && init.getNodeType() == IXASTNode.THIS_EXPRESSION) {
                    return false; //if we keep track of the "this" keyword and it is flagged true
                } else {
                    return true;
                }
            } else {
                if (checkThis && isAssignedThis) {
                    //if we keep track of the "this" keyword and it is flagged true
                    return false; //do not flag as final
                }
                // Keys are the constructors declared directly in typeDecl, each with an empty
                // list. isSafeFinal rejects assignments in any other constructor and requires
                // every key to receive exactly one.
                Map<IXMethodDeclaration, List<IXExpression>> constructors = new HashMap<IXMethodDeclaration, List<IXExpression>>();
                // Collect the constructors; the assignments found in each are added later.
                IXMethodDeclaration[] xmds = typeDecl.getMethods();
                for(int i=0;i<xmds.length;i++) {
                    IXMethodDeclaration xmd = xmds[i];
                    if(xmd.isConstructor()) {
                        constructors.put(xmd, new ArrayList<IXExpression>());
                    }
                }
                return isSafeFinal(inits, constructors, isStatic);
            }
        }

        /*
         * Get the non-final fields to check: private fields, or in non-static
         * inner classes all fields. In serializable classes only transient or
         * static fields are checked.
         * Returns null if the type binding cannot be resolved.
         */
        private List<IXVariableDeclarationFragment> getCheckedFields(IXTypeDeclaration typeDecl, boolean isInnerClass) {
            IXTypeBinding typeBind = typeDecl.resolveBinding();
            if(isNullBinding(typeBind)) {
                return null;
            }
            List<IXTypeBinding> hierarchy = typeBind.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
            boolean isSerializableClass = typeBind.isHierarchyContain(hierarchy, IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE);
            boolean isStaticClass = XModifierUtil.isStatic(typeBind.getModifiers());

            List<IXVariableDeclarationFragment> varDecls = new ArrayList<IXVariableDeclarationFragment>();
            IXFieldDeclaration[] fieldDecls = typeDecl.getFields();
            for(int i=0;i<fieldDecls.length;i++) {
                IXFieldDeclaration fieldDecl = fieldDecls[i];
                int mods = fieldDecl.getModifiers();
                if(XModifierUtil.isFinal(mods)) {
                    continue;
                }
                // Top-level and static nested types contribute only private fields, while a
                // non-static nested type contributes all its non-final fields. For example, a
                // package-private int is checked in a non-static inner class but not in a static
                // nested class.
                if ((isInnerClass ? // check field
                        ( !isStaticClass || XModifierUtil.isPrivate(mods) ): // for non-static classes, check all
                        XModifierUtil.isPrivate(mods))) { // for other classes, check private fields
                    // Ignore fields in serializable classes that are not transient
					if ((isSerializableClass) &&  (!XModifierUtil.isTransient(mods)) && (!XModifierUtil.isStatic(mods))) {
                        // Static fields of a Serializable type are still checked even when they
                        // are not transient.
                        continue;
                    }
                    // Final declarations were skipped above, so every fragment of this declaration
                    // is added together. For example, "private int a, b;" adds both a and b.
                    varDecls.addAll(fieldDecl.fragments());
                }
            }
            return varDecls;
        }

        /*
         * Walks the enclosing types of the given type
         * declaration and returns the outermost one
         */
        private IXAbstractTypeDeclaration getEnclTypeIfAny(IXTypeDeclaration typeDecl) {
            IXAbstractTypeDeclaration aTypeDecl = typeDecl;
            // A top-level declaration is returned unchanged.
            while(aTypeDecl.getEnclosingType2() != null) {
                aTypeDecl = aTypeDecl.getEnclosingType2();
            }
            return aTypeDecl;
        }
        
        /*
         * Returns true if a native method is found for this type declaration
         */
        private boolean hasNativeMethod(IXTypeDeclaration tdecl) {
            // Only methods declared directly in this type are examined. Native methods in nested
            // types or supertypes do not cause a skip.
            IXMethodDeclaration[] meths = tdecl.getMethods();
            for(int i=0;i<meths.length;i++){
                IXMethodDeclaration mdecl = meths[i];
                int mods = mdecl.getModifiers();
                if (XModifierUtil.isNative(mods)) {
                    return true;
                }
            }
            return false;
        }

        /*
         * Checks that every variable referenced by a simple name in the expression is final
         */
        private boolean isConstantInitializer(IXExpression expr) {
            // Only names whose binding kind is VARIABLE are tested. Unresolved names and other
            // kinds never make the initializer non-constant, and an initializer with no names,
            // such as a literal, counts as constant.
            List<IXSimpleName> sns = expr.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
            int size = sns.size();
            for(int i=0;i<size;i++) {
                IXSimpleName sn = sns.get(i);
                IXBinding bind = sn.resolveBinding();
                if(isNullBinding(bind)) {
                    continue;
                }
                if(bind.getKind() == IXBinding.VARIABLE) {
                    if(XModifierUtil.isFinal(bind.getModifiers())) {
                        continue;
                    } else {
                        return false;
                    }
                }
            }
            return true;
        }

        /*
         * Returns true when the ignore-mutable option is set
         * and the type of the field is mutable.
         */
        private boolean isExcludedMutable(IXVariableBinding vbind, IJtestProject project) {
            IXTypeBinding tbind = vbind.getType();

            // With the option off this always returns false, so every candidate is reported
            // whatever its type.
            if (!_bIgnoreMutableObj) return false;
            if (! ImmutabilityUtil.isImmutable(tbind, project)) {
                //Mutable objects are not flagged when the option is set
                return true;
            } 
            else return false;        
        }

        /**
         * Checks if the field is modified using a prefix increment/decrement
         * or any postfix expression.
         */
        private boolean isModifiedPrefixPostfix(IXVariableBinding vbind, IXAbstractTypeDeclaration tdecl) {
            // The whole outermost type is searched, so an increment or decrement from any nested
            // class disqualifies the field.
            List<? extends IXASTNode> pre_postfixes = tdecl.findNodes(new int[]{IXASTNode.PREFIX_EXPRESSION, IXASTNode.POSTFIX_EXPRESSION});
            Iterator<? extends IXASTNode> iter = pre_postfixes.iterator();
            while(iter.hasNext()){
                IXASTNode node = iter.next();
                IXExpression lhs = null;
                // For this node type only increment and decrement count; other prefix operators
                // are ignored.
                if(node.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
                    IXPrefixExpression preExpr = (IXPrefixExpression)node;
                    IXPrefixExpression.Operator oper = preExpr.getOperator();
                    if(IXPrefixExpression.Operator.DECREMENT.equals(oper)
                    ||    IXPrefixExpression.Operator.INCREMENT.equals(oper)) { // Check if modified prefix
                        lhs = RulesUtil.findExpression(preExpr.getOperand());
                    }
                } else if(node.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) {
                    IXPostfixExpression postExpr = (IXPostfixExpression)node;
                    // Every postfix expression counts, with no operator test.
                    lhs = RulesUtil.findExpression(postExpr.getOperand());
                }
                if(lhs != null) { // Get the binding of the expression, then test if it is the variable.
                    IXVariableBinding otherVarBind = RulesUtil.getVariableBinding(lhs);
                    if(isNullBinding(otherVarBind)) {
                        continue;
                    }
                    if(otherVarBind.equals(vbind)) {
                        return true;  // Abort within a loop over tree nodes, so return here.
                    }
                }
            }
            return false;
        }

        /**
         * Verifies that the assignments are either all in constructors
         * (every constructor assigning the field) or all in a single
         * initializer of the matching static/instance kind.
         */
        private boolean isSafeFinal(List<IXExpression> inits, Map<IXMethodDeclaration, List<IXExpression>> constructors, boolean isStatic) {
            boolean isAssignedInitializer = false;
            boolean isAssignedConstructor = false;
            List<IXInitializer> xis = new ArrayList<IXInitializer>();
            Iterator<IXExpression> iter = inits.iterator();
            while(iter.hasNext()) {
                IXExpression node = iter.next();

                // Each assignment must be in a constructor of this type
                // or in an initializer, but not a mix of both.
                IXMethodDeclaration xmd = node.getEnclosingMethod();
                // Constructor and initializer assignments may not be mixed in either order. An
                // initializer assignment after a constructor one fails the isAssignedConstructor
                // test, and a constructor assignment after an initializer one fails here.
                if(xmd != null) { // Assignments should either be in a constructor or not at all.
                    if(isAssignedInitializer) { // Once we have done initializer assignments, only constructors go here.
                        return false;
                    } else if(!xmd.isConstructor() || !constructors.containsKey(xmd)) {
                        return false;
                    }
                    isAssignedConstructor = true;
                    // This returns after isAssignedConstructor is set, so a static field assigned
                    // in any constructor is never flagged.
                    if ( isStatic )
                        return false; // Even if assigned in a constructor,
                                      // static blank finals require a static initializer.
                    List<IXExpression> constructorList = constructors.get(xmd);
                    constructorList.add(node);
                }

                IXInitializer xi = node.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
                if(xi != null) { // Assignments should either be in an initializer or not at all.
                    if ( isAssignedConstructor 
                            || (  ( isStatic && !xi.isStaticInitializer())
                                        || (!isStatic &&  xi.isStaticInitializer()))    // Verify static/non-static initializer
                    ){
                        return false;
                    }
                    if(xis.contains(xi)) { // More than one assignment in the same initializer is not safe.
                        return false;
                    }
                    isAssignedInitializer = true;
                    xis.add(xi);
                }
            }
            // For example, take two constructors where one assigns the field and the other only
            // calls this(...). The second one keeps an empty list, so the field is not flagged.
            if(isAssignedConstructor) {
                Set<Map.Entry<IXMethodDeclaration,List<IXExpression>>> entrySet = constructors.entrySet();
                for(Iterator<Map.Entry<IXMethodDeclaration,List<IXExpression>>> iter2 = entrySet.iterator();iter2.hasNext();) {
                    Map.Entry<IXMethodDeclaration,List<IXExpression>> me = iter2.next();
                    IXMethodDeclaration xmd = me.getKey();
                    IXBlock xb = xmd.getBody();
                    if(xb == null) {
                        return false; // Constructor without a body.
                    }
                    List<IXExpression> ctorInits = me.getValue();
                    if(ctorInits.size() == 0) {
                        // A constructor that does not assign to the
                        // final is an invalid case
                        return false;
                    }
                    // Verify the assignment in this constructor is valid.
                    if(!isValidBlockAssignments(xb, ctorInits)) {
                        return false;
                    }
                }
            } else if(isAssignedInitializer) {
                // Only one initializer is allowed.
                if(xis.size() != 1) {
                    return false;
                }
                IXInitializer xi = xis.get(0);
                IXBlock xb = xi.getBody();
                // All of inits lie in this one initializer here, so the size check in
                // isValidBlockAssignments requires exactly one assignment overall.
                return isValidBlockAssignments(xb, inits);
            } else {
                // No assignments in a constructor or initializer.
                return false;
            }
            return true;
        }

        // Checks whether the type is the same as one of the types enclosing the node
        private boolean isSameTypeAsEnclosing(IXTypeBinding tBind, IXASTNode node) {
            // Erasures are compared so type arguments do not matter: Node<String> matches the
            // declaration of Node<T>.
            tBind = tBind.getErasure();
            // Unresolved enclosing declarations are skipped, and any resolved match among them
            // returns true.
            List<? extends IXAbstractTypeDeclaration> encl = node.getEnclosingNodes(new int[]{IXASTNode.TYPE_DECLARATION,
                    IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION});
            for (Iterator<? extends IXAbstractTypeDeclaration> iter = encl.iterator(); iter.hasNext();) {
                IXAbstractTypeDeclaration tDecl = iter.next();
                IXTypeBinding enclBind = tDecl.resolveBinding();
                if (isNullBinding(enclBind)) {
                    continue;
                }
                enclBind = enclBind.getErasure();
                if (enclBind.equals(tBind)) {
                    return true;
                }
            }
            return false;
        }
        /*
         * Returns true if there is exactly one assignment and, walking up
         * from it, only allowed intermediate node types are passed
         * before the given block is reached.
         */
        private boolean isValidBlockAssignments(IXBlock xb, List<IXExpression> inits) {
            // Any other count, including zero, returns false.
            if(inits.size() == 1) { // Exactly one assignment is required
                IXASTNode n = inits.get(0);
                // The walk starts at the parent of the target. Reaching the root without meeting
                // xb returns false.
                n = n.getParent();
                while(n!=null) {
                    if(n.equals(xb)) {
                        return true;
                    }
                    int nodeType = n.getNodeType();
                    // Each step up must be one of these three node types until xb is reached.
                    if((nodeType != IXASTNode.ASSIGNMENT)
                    &&  (nodeType != IXASTNode.VARIABLE_DECLARATION_FRAGMENT)
                    &&  (nodeType != IXASTNode.EXPRESSION_STATEMENT)) {
                        return false; // The assignment is nested in another construct.
                    }
                    n = n.getParent();
                }
            }
            return false;
        }
    }
    
}
