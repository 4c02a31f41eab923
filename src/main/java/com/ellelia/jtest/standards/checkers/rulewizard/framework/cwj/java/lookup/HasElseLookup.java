/*
 * Answers whether an if statement carries an else branch, storing a boolean derived from the
 * node's optional else statement.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class HasElseLookup extends JavaLookup {
		
	public HasElseLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXIfStatement node) { 
    	// getOptionalElseStatement returns null when the else branch is absent, so an if without
    	// else gives false.
    	IXElseStatement else_stat = node.getOptionalElseStatement();
      setBooleanValue(else_stat != null);
      return false;
    }
   
  };

}
