/*
 * Answers true when the visited node is a type method reference, the form written with a type such
 * as List<String>::size. This is the only node type handled, and no path records false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsTypeMethodReferenceLookup extends JavaLookup
{
	public IsTypeMethodReferenceLookup( String menu )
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
		public boolean visit( IXTypeMethodReference node )
		{
			setBooleanValue(true);
			return false;
		}
	};
}
