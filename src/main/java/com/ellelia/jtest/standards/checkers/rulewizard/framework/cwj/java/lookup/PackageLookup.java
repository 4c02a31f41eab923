/*
 * Finds the package that a Java syntax node or type binding belongs to, for use as a rule-wizard
 * lookup value. Each visit handler turns its node into a type binding, or for imports into
 * whatever binding the import names. It then routes that binding through one shared helper, which
 * unwraps arrays and passes the package binding to setValue. Handlers that cannot resolve a
 * binding do not call setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class PackageLookup extends JavaLookup {

    public PackageLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }
    
    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // Every type-based handler ends here. A null binding or a null package means setValue is
        // not called. Arrays are unwrapped first because the package comes from the element type,
        // e.g. a String[] binding yields the package of String.
        private void setPackage(IXTypeBinding node){
            if(!isNullBinding(node)) {
                if (node.isArray()) {
                    node = node.getElementType();
                }
                IXPackageBinding pb = node.getPackage();
                if (!isNullBinding(pb)) {
                    setValue(pb);
                }
            }
        }
        
		@Override
        public boolean visit(IXTypeDeclaration node) {
			setPackage(node.resolveBinding());
			return false;			
		}
		@Override
        public boolean visit(IXRecordDeclaration node) {
			setPackage(node.resolveBinding());
			return false;			
		}	
		@Override
        public boolean visit(IXAnonymousClassDeclaration node) {
			setPackage(node.resolveBinding());
			return false;			
		}
		// A name can denote a variable, method or type. Its binding goes through the inherited
		// getTypeBinding, and the package is read from the type binding that returns.
		@Override
        public boolean visit(IXSimpleName node) {
			setPackage(getTypeBinding(node.resolveBinding()));
			return false;			
		}
        @Override
        public boolean visit(IXTypeBinding binding){
            setPackage(binding);
            return false;
        }
		@Override
        public boolean visit(IXAnnotationTypeDeclaration node) {
			setPackage(node.resolveBinding());
			return false;			
		}
		@Override
        public boolean visit(IXEnumDeclaration node) {
			setPackage(node.resolveBinding());
			return false;
		}
		@Override
		public boolean visit(IXImportDeclaration node) {
			// An import can name a package, a type, or, for static imports, a method or field.
			// Each kind is routed to the package that holds it, so a statically imported method
			// reports its declaring class's package. Any other kind sets nothing.
			IXBinding b = node.resolveBinding();
			if(!isNullBinding(b)) {
				if (b.getKind() == IXBinding.PACKAGE) {
                    setValue((IXPackageBinding) b);
                }
				else if (b.getKind() == IXBinding.TYPE) {
                    IXTypeBinding tb = (IXTypeBinding) b;
                    setPackage(tb);
                }
				else if (b.getKind() == IXBinding.METHOD) {
                    IXMethodBinding mb = (IXMethodBinding) b;
                    setPackage(mb.getDeclaringClass());
                }
				else if (b.getKind() == IXBinding.VARIABLE) {
                    IXVariableBinding vb = (IXVariableBinding) b;
                    setPackage(vb.getDeclaringClass());
                }
            }
			return false;
		}
		@Override
        public boolean visit(IXQMark node) {
			// A bare '?' is looked up through its enclosing wildcard type's binding. A '?' under
			// any other parent sets nothing.
			IXASTNode parent = node.getParent();
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wild_card_type =
						(IXWildcardType) parent;
				IXTypeBinding tb = wild_card_type.resolveBinding();
				if (!isNullBinding(tb)) {
                    setPackage(tb);
                }
			}
			return false;
		} 		
    };	
}
