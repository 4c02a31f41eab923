package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

/**
 * Extract the name part of the current property file entry.
 */
public class EntryNameLookup extends PropertyLookup {

	public EntryNameLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	/**
	 * This visitor overrides only visit(IXPropEntry), so a name is set only when the current node
	 * is an entry. Any other node kind sets nothing here.
	 */
	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropEntry node) {
			setValue(node.getName());
			return false;	// no need to continue visiting child nodes
		}
	};
}
