/*
 * Reports whether an import declaration names a type. An import such as import java.util.List
 * resolves to a type binding and records true. A null binding, or a binding of any other kind,
 * leaves the value unset, so this lookup never records false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsTypeLookup extends JavaLookup
{
	public IsTypeLookup( String menu )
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
		@Override
		public boolean visit( IXImportDeclaration node )
		{
			IXBinding b = node.resolveBinding();
			if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) // type binding
				setBooleanValue(true);

			return false;
		}
	};
}
