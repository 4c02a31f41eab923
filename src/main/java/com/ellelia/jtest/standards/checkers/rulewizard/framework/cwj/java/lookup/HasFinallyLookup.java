/*
 * Answers whether a try statement has a finally block, storing true exactly when the node's
 * optional finally block is non-null.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class HasFinallyLookup extends JavaLookup {
		
	public HasFinallyLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXTryStatement node) { 
      // A try statement that has only catch clauses, with no finally block, gives false.
      setBooleanValue(node.getOptionalFinallyBlock() != null);
      return false;
    }
   
  };

}
