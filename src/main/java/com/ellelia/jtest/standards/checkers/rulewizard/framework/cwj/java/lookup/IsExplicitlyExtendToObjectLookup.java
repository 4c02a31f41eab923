/*
 * Reports whether a class names java.lang.Object explicitly as its superclass. The written
 * superclass name is resolved to a type binding, and its qualified name is compared with the
 * common Object name constant. A match sets true. No superclass, an unresolved one or any other
 * class sets nothing. An anonymous class gives false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

public class IsExplicitlyExtendToObjectLookup extends JavaLookup {

    public IsExplicitlyExtendToObjectLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

        /**
         * 查看继承对象
         */
        @Override
        public boolean visit(IXTypeDeclaration node) {
            // A null name means no superclass was written in the source, so an implicit Object
            // superclass never reaches the check below.
            IXName sname = node.getSuperclass();
            if (sname != null) {
                IXTypeBinding stb = sname.resolveTypeBinding();
                // `class A extends Object` resolves to the Object name and gives true. `class A
                // extends B` fails the comparison and leaves the value unset instead of setting
                // false.
                if (stb != null && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(stb.getQualifiedName())) {
                    setBooleanValue(true);
                }
            }
            return false;
        }

        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            setBooleanValue(false);
            return false;
        }
    };
}
