/*
 * Exposes the initializer part of a for statement, storing the node's initializers list as the
 * lookup's value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class InitLookup extends JavaLookup {
		
	public InitLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXForStatement node) { 
      // Only the initializer part is stored here; the update expressions of the same loop are read
      // by IncrementLookup instead.
      setValue(node.initializers());
      return false;
    }
   
  };

}
