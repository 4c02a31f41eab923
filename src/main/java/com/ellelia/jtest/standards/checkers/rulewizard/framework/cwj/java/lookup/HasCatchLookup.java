/*
 * Answers whether a try statement has any catch clause, storing true when its catch-clause list is
 * non-empty.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class HasCatchLookup extends JavaLookup {
		
	public HasCatchLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXTryStatement node) { 
      // A try statement with zero catch clauses, such as one with only a finally block, gives
      // false.
      setBooleanValue(node.catchClauses().size()>0);
      return false;
    }
   
  };

}
