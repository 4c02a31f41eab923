/*
 * Reports whether a variable carries the transient modifier. Variable declaration fragments,
 * single variable declarations, names and variable bindings each yield a variable binding. That
 * binding is null-checked before setTransient records the modifier test as the result.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsTransientLookup extends JavaLookup
{
	public IsTransientLookup( String menu )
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
		private void setTransient(int modifier) {
			setBooleanValue(XModifierUtil.isTransient(modifier));
		}

		@Override
		public boolean visit( IXVariableDeclarationFragment node )
		{
			IXVariableBinding vb = node.resolveBinding();
			if (!isNullBinding(vb)) {
				setTransient(vb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit( IXSingleVariableDeclaration node )
		{
			IXVariableBinding vb = node.resolveBinding();
			if (!isNullBinding(vb)) {
				setTransient(vb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit( IXSimpleName node )
		{
			// The resolved binding passes through getVariableBinding, so a name only counts when a
			// non-null variable binding comes back. For a field declared transient int count, a
			// reference to count records true.
			IXVariableBinding vb = getVariableBinding(node.resolveBinding());
			if (!isNullBinding(vb)) {
				setTransient(vb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit( IXVariableBinding binding )
		{
			// Unlike the other paths, a bare binding is examined only when it is a field; a local
			// variable or parameter binding records no value.
			if (!isNullBinding(binding) && binding.isField()) {
				setTransient(binding.getModifiers());
			}
			
			return false;
		}
	};
}
