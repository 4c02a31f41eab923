/*
 * Reports the parameters of a declaration, a call target or another parameter-bearing construct as
 * the lookup value. Syntax nodes hand over their own parameter nodes directly. Names and method
 * bindings go through the method binding and yield a list of parameter type bindings instead, so
 * what the value's elements are depends on which handler ran.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class ParameterLookup extends JavaLookup {


    public ParameterLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }
    
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    	
    	// Copies the binding array into a raw List in declaration order. A null array sets no
    	// value, while an empty array yields an empty list, so a no-argument method still gets a
    	// result.
    	private void setParameter(IXTypeBinding[] ixTypeBindings) {
    		if (ixTypeBindings == null) {
                return;
            }
    		List list = new ArrayList();
    		for (int i = 0; i < ixTypeBindings.length; i++){
    			list.add(ixTypeBindings[i]);
    		}
    		setValue(list);
    	}
    	
		@Override
        public boolean visit(IXDefaultConstructor node) {
			setValue(node.parameters());
			return false;
		}
		@Override
        public boolean visit(IXMethodDeclaration node) {
			setValue(node.parameters());
			return false;
		}
		@Override
        public boolean visit(IXSimpleName node) {
			// Delegates to the binding handler, which holds the null-binding check, so a name that
			// resolves to no method sets nothing.
			IXMethodBinding mb=getMethodBinding(node.resolveBinding());
			visit(mb);
			return false;
		}
		@Override
        public boolean visit(IXCatchClause node) {
			// The catch clause reports whatever getException returns, a single item rather than a
			// list like the other handlers.
			setValue(node.getException());
			return false;
		}
		
		@Override
        public boolean visit(IXMethodBinding binding) {
			if (!isNullBinding(binding)) {
                setParameter(binding.getParameterTypes());
            }
			return false;
		}

		@Override
		public boolean visit(IXEnhancedForStatement node) {
			setValue(node.getParameter());
			return false;
		}
		
		@Override
		public boolean visit(IXMethodRef node) {
			setValue(node.parameters());
			return false;
		}
		
        @Override
        public boolean visit(IXLambdaExpression node) {
            setValue(node.parameters());
            return false;
        }
    };


    
}
