/*
 * Reports whether a type carries the non-sealed modifier, testing modifier flags with
 * XModifierUtil.isNonSealed. Type and record declarations read their flags straight from the node.
 * Anonymous classes, simple names that resolve to a type, and bare type bindings read them from a
 * type binding. The visitor is a named package-private class held in a protected field rather than
 * an anonymous class, so its visit methods can be reused or overridden from the same package or a
 * subclass.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Checks if the type is non-sealed.
 */
public class IsNonSealedLookup extends JavaLookup {

	public IsNonSealedLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	protected final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();

	class JavaLookupVisitorImpl extends JavaLookupVisitor {

		protected void setNonSealed(int modifier) {
			setBooleanValue(XModifierUtil.isNonSealed(modifier));
		}

		// ClassDeclaration:
		// NormalClassDeclaration
		// EnumDeclaration
		// RecordDeclaration
		// NormalClassDeclaration:
		// {ClassModifier} class TypeIdentifier [TypeParameters]
		// 	[ClassExtends] [ClassImplements] [ClassPermits] ClassBody
		@Override
		public boolean visit(IXTypeDeclaration node) {
			// Declarations need no binding, because their modifiers are read from the syntax, so
			// no resolveBinding call is involved.
			setNonSealed(node.getModifiers());
			return false;
		}
		
		@Override
		public boolean visit(IXRecordDeclaration node) {
			setNonSealed(node.getModifiers());
			return false;
		}


		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			IXTypeBinding tb = node.resolveBinding();
			if (!isNullBinding(tb)) {
				setNonSealed(tb.getModifiers());
			}
			return false;
		}
	
		@Override
		public boolean visit(IXSimpleName node) {
			IXBinding b = node.resolveBinding();
			if(isNullBinding(b)) {
				return false;
			}
			int kind = b.getKind();
			// Only type bindings are tested; a name bound to anything else records no value.
			if(kind == IXBinding.TYPE){
				IXTypeBinding tb = (IXTypeBinding)b;
				setNonSealed(tb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit(IXTypeBinding binding) {
			if (!isNullBinding(binding)) {
				setNonSealed(binding.getModifiers());
			}
			return false;
		}

	}

}
