/*
 * Resolves the method that a method declaration, a simple name or a method binding overrides, and
 * stores that overridden binding as the lookup's value. Each visit handler reduces its node to a
 * method binding and passes it through setOverriding, which is the only place a value is set.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class GetOverriddenLookup extends JavaLookup {
		
	public GetOverriddenLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {     
          
    // Null bindings and constructors are skipped, so no value is set for them; otherwise the
    // binding from getOverriddenMethodBinding, called with both flags false, becomes the value.
    private void setOverriding(IXMethodBinding mb) {
      if (!isNullBinding(mb) && !mb.isConstructor()) {
      	setValue(mb.getOverriddenMethodBinding(false, false));
      } 
    }

    public boolean visit(IXMethodDeclaration node) { 
      IXMethodBinding mb = node.resolveBinding();
      setOverriding(mb);
      return false;
    }
    
    public boolean visit(IXSimpleName node) {
      IXBinding nb = node.resolveBinding();
      // The name's binding goes through getMethodBinding before the cast, so setOverriding
      // receives whatever method binding that helper yields.
      nb = getMethodBinding(nb);
      setOverriding((IXMethodBinding)nb);
      return false;
    }
    
    public boolean visit(IXMethodBinding binding) {
      if(!isNullBinding(binding)) 
        setOverriding(binding);
      return false;
    }
  };

}
