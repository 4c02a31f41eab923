package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.List;

public final class StrutsUtil {

    private StrutsUtil() {}

    /** 
     * Checks if the provided type binding is an instance of Action
     * @return boolean
     */
    public static boolean isActionClass(IXTypeBinding typeBind, boolean indirect) {
        // Interfaces and other non-class bindings are never treated as Action classes.
        if (!typeBind.isClass()) return false;
        List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.CLASS, false, indirect);
        return typeBind.isHierarchyContain(hier, "org.apache.struts.action.Action");
    }

    /**
     * Returns true if a type in the hierarchy of given typeDecl belongs to
     * the org.apache.struts.action package.
     * @param typeDecl
     * @return <code>true</code> if a Struts action type is in the hierarchy
     */
    public static boolean isDescendantAction(IXAbstractTypeDeclaration typeDecl) {
        IXTypeBinding tbind = typeDecl.resolveBinding();
        // An unresolved type is treated as not descending from Action.
        if (XASTNodeUtil.isNullBinding(tbind)) return false;

        // All type kinds in the hierarchy are searched. The name is lowercased and matched by
        // prefix with no trailing dot, so types in org.apache.struts.action and in packages such
        // as org.apache.struts.actions both count.
        List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        for (IXTypeBinding currType : hier) {
            String qualName = currType.getQualifiedName().toLowerCase();
            if (qualName.startsWith("org.apache.struts.action")) return true;
        }
        return false;
    }

    /**
     * Returns true if given typeDecl is subclass of ActionForm.
     *
     * @param typeDecl
     * @return true if given typeDecl is ActionForm subclass.
     */
    static boolean isDescendantActionForm(IXTypeDeclaration typeDecl) {
        // Starts at the superclass, so ActionForm itself gives false. Each class up the chain is
        // compared by exact qualified name.
        IXTypeBinding parent = typeDecl.resolveBinding().getSuperclass();
        while (parent != null) {
            String qualName = parent.getQualifiedName();
            if ("org.apache.struts.action.ActionForm".equals(qualName)) return true;
            parent = parent.getSuperclass();
        }
        return false;
    }
}
