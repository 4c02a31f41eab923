/*
 * Despite its name, this answers with the isEndLine() flag of name lines and value lines. For an
 * entry name or value split over several lines, only the last line gives true. No plain IXPropLine
 * or item node is handled here.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class IsLastAttributeLookup extends PropertyLookup {

	public IsLastAttributeLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {
		
		// Stores whether this name line is the last line of its entry name.
		@Override public boolean visit(IXPropEntryNameLine node) {
			setBooleanValue(node.isEndLine());
			return false;	// no need to continue visiting child nodes
		}

		// Stores whether this value line is the last line of its entry value.
		@Override public boolean visit(IXPropEntryValueLine node) {
			setBooleanValue(node.isEndLine());
			return false;	// no need to continue visiting child nodes
		}
	};
}
