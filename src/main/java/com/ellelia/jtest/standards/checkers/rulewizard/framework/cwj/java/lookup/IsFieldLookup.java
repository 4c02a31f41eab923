/*
 * Reports whether an import declaration brings in a field. The import is resolved to a binding.
 * True is set only when that binding is non-null, has variable kind and is a field. Imports of
 * types or methods, and unresolved imports, leave the value unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsFieldLookup extends JavaLookup {

    public IsFieldLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor(){

        @Override
        public boolean visit(IXImportDeclaration node) {
            IXBinding b = node.resolveBinding();
            // The kind is checked before the cast, so a type or method binding never reaches the
            // cast to a variable binding.
            if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
                IXVariableBinding vb = (IXVariableBinding)b;
                // Only a static import can bring in a variable, such as `import static
                // java.lang.Math.PI;`, which gives true here.
                if (vb.isField()) {
                    setBooleanValue(true);
                }
            }
            return false;
        }

    };

}
