/*
 * Answers whether a try statement declares resources in parentheses, passing the node's
 * hasParenthesizedResources result straight through as a boolean value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class HasParenthesizedResourcesLookup extends JavaLookup {
		
	public HasParenthesizedResourcesLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXTryStatement node) { 
      // The check is delegated entirely to the parser node; this handler adds no logic of its own.
      setBooleanValue(node.hasParenthesizedResources());
      return false;
    }
   
  };

}
