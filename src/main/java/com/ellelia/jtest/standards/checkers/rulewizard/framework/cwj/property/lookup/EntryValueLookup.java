/*
 * Reads the value part of a property file entry. The visitor's single IXPropEntry override stores
 * node.getValue() as the lookup's value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class EntryValueLookup extends PropertyLookup {

	public EntryValueLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	/**
	 * Created once per lookup and handed out by getPropertyLookupVisitor on every call.
	 */
	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropEntry node) {
			setValue(node.getValue());
			return false;	// no need to continue visiting child nodes
		}
	};
}
