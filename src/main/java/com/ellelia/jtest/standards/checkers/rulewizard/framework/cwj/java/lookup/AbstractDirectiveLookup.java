/*
 * Base lookup for module declarations: when its visitor reaches one, it keeps only the directives
 * a subclass accepts and stores that filtered list as the lookup value. Subclasses supply the test
 * through isDirective, and getJavaLookupVisitor hands out the one visitor built for each lookup
 * instance.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractDirectiveLookup extends JavaLookup {

    public AbstractDirectiveLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    /**
     * Called once for each entry of moduleStatements, in source order; return true to keep the
     * directive, so the stored list keeps the source order.
     */
    protected abstract boolean isDirective(IXModuleDirective directive);

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

        @Override
        public boolean visit(IXModuleDeclaration node) {
            List<IXModuleDirective> statements = node.moduleStatements();
            // Collectors.toList builds a new list, so a module with no matching directives stores
            // an empty list, not null.
            List<IXModuleDirective> directives = statements.stream()
                                                           .filter((directive) -> isDirective(directive))
                                                           .collect(Collectors.toList());
            setValue(directives);
            return false;
        }
    };
}
