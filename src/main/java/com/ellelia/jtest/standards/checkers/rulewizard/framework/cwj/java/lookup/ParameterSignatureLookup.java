/*
 * Produces a method's parameter signature as a string lookup value by resolving declarations,
 * names and bindings to a method binding and formatting it with XASTNodeUtil.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class ParameterSignatureLookup extends JavaLookup {

    public ParameterSignatureLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }
    
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    	
    	// Every path except the default constructor ends here. An unresolved binding means
    	// setValue is not called, rather than an empty signature being stored.
    	private void setParameterSignature(IXMethodBinding mb) {
    		if (isNullBinding(mb)) {
                return;
            }
    		String signature = XASTNodeUtil.getMethodSignatureFromMethodBinding(mb);
    		setValue(signature);
    		
    	}
    	    	
		
		@Override
        public boolean visit(IXDefaultConstructor node) {
			// A default constructor takes no arguments, so its signature is the fixed string "()"
			// with no binding lookup.
			setValue("()");
			return false;
		}
		@Override
        public boolean visit(IXMethodDeclaration node) {
			setParameterSignature(node.resolveBinding());
			return false;
		}
		@Override
        public boolean visit(IXSimpleName node) {
			// Whatever getMethodBinding returns is checked for a null binding in
			// setParameterSignature before any signature is built.
			IXMethodBinding mb=getMethodBinding(node.resolveBinding());
			setParameterSignature(mb);
			return false;
		}
				
		@Override
        public boolean visit(IXMethodBinding binding) {
			setParameterSignature(binding);
			return false;
		}
		
    };


    
}
