/*
 * Exposes the update expressions of a for statement, storing the node's updaters list as the
 * lookup's value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IncrementLookup extends JavaLookup {
		
	public IncrementLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXForStatement node) { 
      // For for (i = 0; i < n; i++, j--) the value holds the two updaters i++ and j--.
      setValue(node.updaters());
      return false;
    }
   
  };

}
