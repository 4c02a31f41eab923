/*
 * Stores an index-like value for several node kinds: the label expression of a switch case, and
 * the index reported by a parameter declaration, a method argument or a variable binding. Each
 * handler hands its result straight to setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IndexLookup extends JavaLookup implements IJtestLogger {
		
	public IndexLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
   
    public boolean visit(IXSwitchCase node) { 
      // For a switch case the value is its expression node, such as 3 in case 3:, not a numeric
      // position.
      setValue(node.getExpression());
      return false;
    }
    
    public boolean visit(IXSingleVariableDeclaration node) { 
      setValue(node.getIndex());
      return false;
    }
      
    public boolean visit(IXMethodArgument node) { 
    	setValue(node.getIndex());
      return false;
    }
    
    public boolean visit(IXVariableBinding binding) {
      // Reading a binding's index can throw SourceUnavailableException; the exception is passed to
      // the enclosing lookup's debug method and this handler then sets no value.
      try {
      	setValue(binding.getIndex());
      } catch(SourceUnavailableException e){
        IndexLookup.this.debug(e);
      }
      return false;
    }
      
  };

}
