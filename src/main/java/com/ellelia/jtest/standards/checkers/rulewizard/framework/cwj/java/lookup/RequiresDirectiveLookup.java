/*
 * Narrows the directive lookup of AbstractDirectiveLookup to module requires directives:
 * isDirective accepts a directive only when its node type is REQUIRES_DIRECTIVE and rejects every
 * other kind.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;

public class RequiresDirectiveLookup extends AbstractDirectiveLookup {

    public RequiresDirectiveLookup(String menu) {
        super(menu);
    }

    @Override
    protected boolean isDirective(IXModuleDirective directive) {
        // node type of a 'requires' directive
        if (directive.getNodeType() == IXASTNode.REQUIRES_DIRECTIVE) {
            return true;
        }
        return false;
    }
}
