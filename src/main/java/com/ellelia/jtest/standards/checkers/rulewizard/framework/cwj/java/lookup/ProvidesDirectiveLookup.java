package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXModuleDirective;

public class ProvidesDirectiveLookup extends AbstractDirectiveLookup {
    public ProvidesDirectiveLookup(String menu) {
    	super(menu);
    }

	/**
	 * Accepts a directive only when its node type code is exactly PROVIDES_DIRECTIVE.
	 */
	@Override
	protected boolean isDirective(IXModuleDirective directive) {
		if(directive.getNodeType() == IXASTNode.PROVIDES_DIRECTIVE) {
			return true;
		}
		return false;
	}
}
