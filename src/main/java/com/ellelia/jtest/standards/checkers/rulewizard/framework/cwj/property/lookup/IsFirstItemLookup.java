/*
 * Reports whether a value item is the first item of its entry value. The single
 * IXPropEntryValueItem override stores node.isFirstItem() as a boolean, and other node types are
 * left to the base visitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class IsFirstItemLookup extends PropertyLookup {

	public IsFirstItemLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	/**
	 * Created once per lookup and returned by getPropertyLookupVisitor on every call.
	 */
	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {
		
		@Override public boolean visit(IXPropEntryValueItem node) {
			setBooleanValue(node.isFirstItem());
			return false;	// no need to continue visiting child nodes
		}
	};
}
