/*
 * Reports named member classes that are not static but could be, because their bodies never need
 * an enclosing instance. The rule runs NodeChecker on every type declaration, and check applies a
 * series of filters that return FALSE at the first sign that an outer instance is used. To decide
 * this, it first gathers the methods, fields and member types the class can reach by itself: its
 * own, those of its superclass chain and those of its interfaces. It then compares these against
 * the non-static field reads, unqualified non-static calls and inner-class creations found in the
 * body. Only if every filter passes does it store a JtestError under the node's "ERROR" attribute
 * and return TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Inner classes should be declared static where possible.
 */
public class SI extends JavaRule {

    private class NodeChecker implements IJavaNodeChecker {
        /**
         * Every step after the first assumes that typeBinding resolved to a non-null binding, and
         * the order puts the plain binding checks before the walks over the whole body.
         */
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
            IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
            // An unresolved type gives FALSE, so code with missing bindings is never reported.
            if (isNullBinding(typeBinding)) {
                return ICheckerType.FALSE;
            }
            if (!isInnerClass(typeBinding)) {
                return ICheckerType.FALSE;
            }
            if (XModifierUtil.isStatic(typeBinding.getModifiers())) {
                return ICheckerType.FALSE;
            }
            // The check stops as soon as any node of the two node types searched by hasThisOrSuper
            // appears anywhere inside the declaration.
            if (hasThisOrSuper(typeDeclaration)) {
                return ICheckerType.FALSE;
            }
            // These three lists hold everything the class can reach without an outer instance. The
            // later checks treat any use that is not in them as belonging to the enclosing scope.
            List<IXMethodBinding> methodDeclarationBindings = new ArrayList<IXMethodBinding>();
            collectMethods(typeBinding, methodDeclarationBindings);
            List<IXVariableBinding> fieldDeclarationBindings = new ArrayList<IXVariableBinding>();
            collectFields(typeBinding, fieldDeclarationBindings);
            List<IXTypeBinding> typeDeclarationBindings = new ArrayList<IXTypeBinding>();
            collectTypes(typeDeclaration, typeBinding, typeDeclarationBindings);

            // Each class in the superclass hierarchy adds its methods, fields, interface fields
            // and member types, so inherited members also count as reachable. Null entries in the
            // hierarchy are skipped.
            List<IXTypeBinding> hierarchyList = typeBinding.getTypeHierarchyList(IXTypeBinding.CLASS, false, true);
            for (IXTypeBinding ixTypeBinding : hierarchyList) {
                if (isNullBinding(ixTypeBinding)) {
                    continue;
                }
                collectMethods(ixTypeBinding, methodDeclarationBindings);
                collectFields(ixTypeBinding, fieldDeclarationBindings);
                collectInterfaceFields(ixTypeBinding, fieldDeclarationBindings);
                collectTypes(typeDeclaration, ixTypeBinding, typeDeclarationBindings);
            }
            // The class's own interfaces are handled here, after the loop, while the loop handles
            // the interfaces of its superclasses.
            collectInterfaceFields(typeBinding, fieldDeclarationBindings);
            collectInterfaceTypes(typeBinding, typeDeclarationBindings);
            List<IXVariableBinding> nonStaticFields = new ArrayList<IXVariableBinding>();
            collectNonStaticFields(typeDeclaration, nonStaticFields);
            // If any used non-static field is not in the reachable list, such as an outer field
            // read as a plain name, the class needs its enclosing instance.
            if (!checkFieldDifference(nonStaticFields, fieldDeclarationBindings)) {
                return ICheckerType.FALSE;
            }
            // The class's own qualified name is passed so that the class creating instances of
            // itself does not block the report.
            if (checkNewObjectCreations(typeDeclaration, typeDeclarationBindings, typeBinding.getQualifiedName2())) {
                return ICheckerType.FALSE;
            }
            if (findNonStaticMethodInvocations(typeDeclaration, methodDeclarationBindings)) {
                return ICheckerType.FALSE;
            }
            // Gives FALSE when the enclosing type is neither static nor top-level.
            if (checkEnclosingType(typeDeclaration.getEnclosingType2())) {
                return ICheckerType.FALSE;
            }
            // A class whose superclass is a non-static inner class still depends on an enclosing
            // instance to construct that superclass.
            if (checkExtendedClass(typeDeclaration)) {
                return ICheckerType.FALSE;
            }
            // The error is placed at the class name, and the message takes the name from getName2.
            node.setAttribute("ERROR", new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1,
                    typeBinding.getName2())));
            return ICheckerType.TRUE;
        }

        /**
         * Returns true only when an extends clause resolves to a nested, named, non-static class.
         * A missing clause or an unresolved binding gives false.
         */
        private boolean checkExtendedClass(IXTypeDeclaration typeDeclaration) {
            IXType superclassType = typeDeclaration.getSuperclassType();
            if (superclassType == null) {
                return false;
            }
            IXTypeBinding superclassBinding = superclassType.resolveBinding();
            if (isNullBinding(superclassBinding)) {
                return false;
            }
            if (isInnerClass(superclassBinding) && !XModifierUtil.isStatic(superclassBinding.getModifiers())) {
                return true;
            }
            return false;
        }

        /**
         * Returns true only for a resolved enclosing type that is neither static nor top-level. An
         * unresolved binding gives false, so it never blocks the report.
         */
        private boolean checkEnclosingType(IXAbstractTypeDeclaration enclosingType) {
            IXTypeBinding enclTypeBinding = enclosingType.resolveBinding();
            if (!isNullBinding(enclTypeBinding)) {
                boolean isEnclosingStatic = XModifierUtil.isStatic(enclTypeBinding.getModifiers());
                boolean isEnclosingTopLevel = enclTypeBinding.isTopLevel();
                if (!isEnclosingStatic && !isEnclosingTopLevel) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * Collects unqualified calls to non-static methods and removes those the class can reach
         * itself, using binding equality. For example, a plain call to a method declared only in
         * the outer class stays in the list, so the method returns true.
         */
        private boolean findNonStaticMethodInvocations(IXTypeDeclaration typeDeclaration,
                List<IXMethodBinding> methodBindings) {
            List<IXMethodBinding> tempMethodBindings = new ArrayList<IXMethodBinding>();
            // method invocations
            List<IXMethodInvocation> invocations = typeDeclaration.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            invocationIterator: for (IXMethodInvocation invocation : invocations) {
                // A call with a receiver expression runs on that object, not on an implicit
                // enclosing instance, so it is skipped.
                if (invocation.getExpression() != null) {
                    continue invocationIterator;
                }
                IXMethodBinding methodBinding = invocation.resolveMethodBinding();
                if (isNullBinding(methodBinding)) {
                    continue invocationIterator;
                }
                if (XModifierUtil.isStatic(methodBinding.getModifiers())) {
                    continue invocationIterator;
                }
                tempMethodBindings.add(methodBinding);
            }
            tempMethodBindings.removeAll(methodBindings);
            return !tempMethodBindings.isEmpty();
        }

        /**
         * Returns true if the body creates a non-static nested class other than itself that is not
         * among the collected member or anonymous types, since such a creation needs an outer
         * instance. A body with no creations returns false at once.
         */
        private boolean checkNewObjectCreations(IXTypeDeclaration typeDeclaration,
                List<IXTypeBinding> typeDeclarationBindings, String qualifiedName) {
            List<IXTypeBinding> tempTypeBindings = new ArrayList<IXTypeBinding>();
            // class instance creations
            List<IXClassInstanceCreation> classCreations = typeDeclaration.findNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION });
            if (classCreations.isEmpty()) {
                return false;
            }
            iterator: for (IXClassInstanceCreation creation : classCreations) {
                IXTypeBinding typeBinding = creation.getType().resolveBinding();
                if (isNullBinding(typeBinding)) {
                    continue iterator;
                }
                if (!typeBinding.isClass()) {
                    continue iterator;
                }
                // Top-level and static nested classes can be created without an enclosing
                // instance.
                if (typeBinding.isTopLevel()) {
                    continue iterator;
                }
                if (XModifierUtil.isStatic(typeBinding.getModifiers())) {
                    continue iterator;
                }
                if (typeBinding.getQualifiedName2().equals(qualifiedName)) {
                    continue iterator;
                }
                tempTypeBindings.add(typeBinding);
            }
            tempTypeBindings.removeAll(typeDeclarationBindings);
            return !tempTypeBindings.isEmpty();
        }

        /**
         * True only for a named, non-local, nested binding for which isClass is true.
         */
        private boolean isInnerClass(IXTypeBinding typeBinding) {
            if (!typeBinding.isAnonymous()) {
                if (!typeBinding.isLocal()) {
                    if (typeBinding.isNested()) {
                        if (typeBinding.isClass()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * True when at least one node of the two node types passed to findNodes exists anywhere in
         * the declaration's subtree.
         */
        private boolean hasThisOrSuper(IXTypeDeclaration typeDeclaration) {
            List<IXASTNode> nodes = typeDeclaration.findNodes(new int[] { -114, -113 });
            return !nodes.isEmpty();
        }

        /**
         * Constructors are left out, since the method-invocation scan only compares against
         * ordinary method bindings.
         */
        private void collectMethods(IXTypeBinding typeBinding, List<IXMethodBinding> methodBindings) {
            for (IXMethodBinding methodBinding : typeBinding.getDeclaredMethods()) {
                if (!methodBinding.isConstructor()) {
                    methodBindings.add(methodBinding);
                }
            }
        }

        /**
         * Gathers non-static fields that are read by simple name, skipping declarations. The
         * declaration binding is stored so that it can be compared with the declared-field
         * bindings gathered by collectFields.
         */
        private void collectNonStaticFields(IXTypeDeclaration typeDeclaration, List<IXVariableBinding> fieldBindings) {
            // simple names
            List<IXSimpleName> sNames = typeDeclaration.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
            for (IXSimpleName sName : sNames) {
                if (!sName.isField()) {
                    continue;
                }
                IXVariableBinding sNameBinding = (IXVariableBinding) sName.resolveBinding();
                if (isNullBinding(sNameBinding)) {
                    continue;
                }
                if (XModifierUtil.isStatic(sNameBinding.getModifiers())) {
                    continue;
                }
                if (sName.isDeclaration()) {
                    continue;
                }
                // A field read through a qualifier belongs to the qualifier's object, not to an
                // enclosing instance.
                IXASTNode parent = sName.getParent();
                if (parent.getNodeType() == IXASTNode.QUALIFIED_NAME && ((IXQualifiedName) parent).getName() == sName
                        || parent.getNodeType() == IXASTNode.FIELD_ACCESS && ((IXFieldAccess) parent).getName() == sName) {
                    continue;
                }
                fieldBindings.add(sNameBinding.getVariableDeclarationBinding());
            }
        }

        /**
         * This changes listA in place. It returns true when every used field was found among the
         * reachable ones, and an empty listA gives true.
         */
        private boolean checkFieldDifference(List<IXVariableBinding> listA, List<IXVariableBinding> listB) {
            listA.removeAll(listB);
            return listA.isEmpty();
        }

        private void collectFields(IXTypeBinding typeBinding, List<IXVariableBinding> fieldBindings) {
            Collections.addAll(fieldBindings, typeBinding.getDeclaredFields());
        }

        /**
         * Only the fields declared directly in each listed interface are added. The
         * superinterfaces of those interfaces are not walked.
         */
        private void collectInterfaceFields(IXTypeBinding typeBinding, List<IXVariableBinding> fieldBindings) {
            for (IXTypeBinding inter : typeBinding.getInterfaces()) {
                IXVariableBinding[] declaredFields = inter.getDeclaredFields();
                Collections.addAll(fieldBindings, declaredFields);
            }
        }

        /**
         * Adds the member types of typeBinding plus every anonymous class found in the
         * declaration's body. Because this runs again for each superclass, the anonymous bindings
         * are repeated, which does no harm to the removeAll that uses the list.
         */
        private void collectTypes(IXTypeDeclaration typeDeclaration, IXTypeBinding typeBinding,
                List<IXTypeBinding> typeBindings) {
            Collections.addAll(typeBindings, typeBinding.getDeclaredTypes());
            // anonymous class declarations
            List<IXAnonymousClassDeclaration> anonymousTypes = typeDeclaration.findNodes(new int[] { IXASTNode.ANONYMOUS_CLASS_DECLARATION });
            for (IXAnonymousClassDeclaration anonType : anonymousTypes) {
                // The anonymous class is resolved through the type binding of its type name, and
                // unresolved ones are skipped.
                IXTypeBinding anonTypeBinding = anonType.getTypeName().resolveTypeBinding();
                if (isNullBinding(anonTypeBinding)) {
                    continue;
                }
                typeBindings.add(anonTypeBinding);
            }
        }

        private void collectInterfaceTypes(IXTypeBinding typeBinding, List<IXTypeBinding> typeBindings) {
            for (IXTypeBinding inter : typeBinding.getInterfaces()) {
                IXTypeBinding[] typeDeclarationBinding = inter.getDeclaredTypes();
                Collections.addAll(typeBindings, typeDeclarationBinding);
            }
        }
    }

    public SI(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * The checker is triggered for every type declaration node, and check casts that node to
     * IXTypeDeclaration.
     */
    @Override
    protected int[] getHeadNodeTypes() {
        // type declarations
        return new int[] { IXASTNode.TYPE_DECLARATION };
    }

    /**
     * Each build attaches a new checker, together with the default single-error display.
     */
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

}
