/*
 * Reports whether a module requires directive is marked transitive, as in requires transitive
 * java.sql. The modifier list is scanned, and the first transitive modifier records true and ends
 * the scan.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.List;

public class IsTransitiveLookup extends JavaLookup
{
	public IsTransitiveLookup( String menu )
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
		public boolean visit( IXRequiresDirective node )
		{
			List<IXModuleModifier> modifiers = node.modifiers();
			for (IXModuleModifier modifier : modifiers) {
				if (modifier.isTransitive()) {
					setBooleanValue(true);
					return false;
				}
			}
			
			// When no modifier is transitive, nothing is recorded, and the method returns true
			// rather than false.
			return true;
		}
	};
}
