/*
 * Reports the explicit type arguments of calls, or the type parameters of a method declaration, as
 * the lookup value. Invocation and access nodes pass their typeArguments() straight through, and a
 * method declaration passes typeParameters(). A simple name is resolved and, when it names a
 * method, handed to the binding handler, which builds a list from the binding.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class ParameterizedTypeLookup extends JavaLookup {

    public ParameterizedTypeLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }
    
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    	
		@Override
		public boolean visit(IXConstructorInvocation node) {
			
			setValue(node.typeArguments());
			return false;
		}

		@Override
		public boolean visit(IXSuperConstructorInvocation node) {
			setValue(node.typeArguments());
			
			return false;
		}
		
        @Override
        public boolean visit(IXMethodAccess node) {
            setValue(node.typeArguments());
            return false;
        }
        
		@Override
		public boolean visit(IXMethodInvocation node) {
			setValue(node.typeArguments());
			
			return false;
		}

        @Override
        public boolean visit(IXSuperMethodAccess node) {
            setValue(node.typeArguments());
            return false;
        }
        
		@Override
		public boolean visit(IXSuperMethodInvocation node) {
			setValue(node.typeArguments());
			
			return false;
		}

		@Override
		public boolean visit(IXMethodDeclaration node) {
			setValue(node.typeParameters());
			
			return false;
		}
		

		@Override
        public boolean visit(IXSimpleName node) {
		    // Only method bindings are handled. A name that resolves to a variable or type, or
		    // does not resolve, sets no value.
		    IXBinding b=node.resolveBinding();
		    if(!isNullBinding(b) && b.getKind() == IXBinding.METHOD)
		    {
		        visit((IXMethodBinding)b);
		    }
		        
			return false;
		}
		

		// Type parameters are preferred, with type arguments as the fallback when the parameter
		// array is null or empty. For example, a binding whose getTypeParameters returns an empty
		// array and whose getTypeArguments returns [String] yields the list [String]. If both
		// arrays are empty, the value is an empty list.
		@Override
		public boolean visit(IXMethodBinding node) {
			
			List params = new ArrayList();
			IXTypeBinding[] pa = node.getTypeParameters();
			if (pa == null || pa.length == 0) {
                pa = node.getTypeArguments();
            }
			
			for (int i = 0; i < pa.length; i++){
				params.add(pa[i]);
			}
			
			setValue(params);

			return false;
		}
		
    };

}
