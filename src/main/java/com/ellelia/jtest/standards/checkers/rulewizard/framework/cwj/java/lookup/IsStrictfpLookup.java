/*
 * Reports whether the Java element behind a visited node carries the strictfp modifier. The lookup
 * hands the framework one shared visitor. Each visit method resolves its node to a type or method
 * binding, skips it when the binding is null, and otherwise passes the binding's modifier bits to
 * setStrictfp, which records the flag test as the boolean result. Nodes that resolve to nothing,
 * or to another kind of binding, record no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsStrictfpLookup extends JavaLookup
{
	public IsStrictfpLookup( String menu )
	{
		super( menu );
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor()
	{
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor()
	{
		// Tests the strictfp bit in a binding's modifier mask and stores the outcome, so a binding
		// without the bit records false rather than leaving the value unset.
		private void setStrictfp(int modifier) {
			setBooleanValue(XModifierUtil.isStrictfp(modifier));
		}

		@Override
		public boolean visit(IXTypeDeclaration node) {
			IXTypeBinding tb = node.resolveBinding();
			if (!isNullBinding(tb)) {
				setStrictfp(tb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			IXTypeBinding tb = node.resolveBinding();
			if (!isNullBinding(tb)) {
				setStrictfp(tb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			// A name may resolve to several kinds of binding, but only method and type kinds have
			// their modifiers examined; any other kind records nothing. Example: the name f in a
			// call to a method declared strictfp double f() records true.
			IXBinding b = node.resolveBinding();
			if (isNullBinding(b)) {
				return false;
			}
			int kind = b.getKind();
			if (kind == IXBinding.METHOD) { // method binding
				IXMethodBinding mb = (IXMethodBinding) b;
				setStrictfp(mb.getModifiers());
			}
			else if (kind == IXBinding.TYPE) { // type binding
				IXTypeBinding tb = (IXTypeBinding) b;
				setStrictfp(tb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit( IXTypeBinding node )
		{
			if (!isNullBinding(node)) {
				setStrictfp(node.getModifiers());
			}
			return false;
		}
		
		@Override
		public boolean visit( IXMethodBinding node )
		{
			if (!isNullBinding(node)) {
				setStrictfp(node.getModifiers());
			}
			return false;
		}
		
		@Override
		public boolean visit(IXMethodDeclaration node) {
			IXMethodBinding mb = node.resolveBinding();
			if (!isNullBinding(mb)) {
				setStrictfp(mb.getModifiers());
			}
			return false;
		}
		
		@Override
		public boolean visit(IXQMark node)
		{
			// A question mark has no binding of its own, so the enclosing wildcard type is
			// resolved instead; a question mark whose parent is absent or is not a wildcard type
			// records nothing.
			IXASTNode parent = node.getParent();
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) { // wildcard type
				IXWildcardType wildCardType = (IXWildcardType)parent;
				IXTypeBinding tb = wildCardType.resolveBinding();
				if (!isNullBinding(tb)) {
					setStrictfp(tb.getModifiers());
				}
			}
			return false;
		}
	};
}
