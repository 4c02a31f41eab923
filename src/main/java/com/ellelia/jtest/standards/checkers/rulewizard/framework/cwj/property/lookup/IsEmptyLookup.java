package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEmptyEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

/**
 * Tell whether the current property file entry is empty.
 */
public class IsEmptyLookup extends PropertyLookup {

	public IsEmptyLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	/**
	 * Both entry kinds set the flag, so every entry answers true or false. Nodes that are neither
	 * set nothing here.
	 */
	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropEntry node) {
			// A regular entry always counts as not empty, whatever its name or value text holds.
			setBooleanValue(false);
			return false;	// no need to continue visiting child nodes
		}

		@Override public boolean visit(IXPropEmptyEntry node) {
			setBooleanValue(true);
			return false;	// no need to continue visiting child nodes
		}
	};
}
