/*
 * Answers true when the visited node is a super method reference such as super::toString; no other
 * visit method is overridden, so for any other node this lookup never sets a value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsSuperMethodReferenceLookup extends JavaLookup
{
	public IsSuperMethodReferenceLookup( String menu )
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
		public boolean visit( IXSuperMethodReference node )
		{
			setBooleanValue(true);
			return false;
		}
	};
}
