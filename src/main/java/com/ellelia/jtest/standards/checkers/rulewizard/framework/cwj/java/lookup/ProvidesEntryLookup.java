package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class ProvidesEntryLookup extends JavaLookup {
    public ProvidesEntryLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
       
    	@Override
    	public boolean visit(IXSimpleName node) {
    		return setProvides(node, node.getParent());
    	}
		
		@Override
		public boolean visit(IXQualifiedName node) {
			return setProvides(node, node.getParent());
		}
    	
    };
    
    /**
     * Matches only names listed in the implementations() of a parent with node type
     * PROVIDES_DIRECTIVE. Returns false once one is found and true to keep going. The cast assumes
     * type PROVIDES_DIRECTIVE is always an IXProvidesDirective, and xParent must be non-null.
     */
    private boolean setProvides(IXName node, IXASTNode xParent) {
		if(IXASTNode.PROVIDES_DIRECTIVE == xParent.getNodeType()) {
			if(((IXProvidesDirective) xParent).implementations().contains(node)) {
				setValue(node);
				return false;
			}
		}
		return true;
    }
    
}
