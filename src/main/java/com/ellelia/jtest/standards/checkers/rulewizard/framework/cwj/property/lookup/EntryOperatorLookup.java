/*
 * Reads the operator of a property file entry. The lookup gives its base class a visitor that
 * overrides visit only for IXPropEntry, and stores node.getOperator() as the value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class EntryOperatorLookup extends PropertyLookup {

	public EntryOperatorLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	/**
	 * Created once per lookup and returned by getPropertyLookupVisitor on every call.
	 */
	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropEntry node) {
			setValue(node.getOperator());
			return false;	// no need to continue visiting child nodes
		}
	};
}
