/*
 * Reads the escaped text of an entry name from one of two node kinds. A whole name node gives
 * toEscapedEntryName(), and a single line of a multi-line name gives getEscapedBody(). Both
 * results pass through one null check before becoming the lookup's value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class EscapedNameLookup extends PropertyLookup {

	public EscapedNameLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropEntryName node) {
			setName(node.toEscapedEntryName());
			return false;	// no need to continue visiting child nodes
		}

		// Matches one line of a name on its own, so a name spread over several lines yields only
		// the escaped body of the visited line.
		@Override public boolean visit(IXPropEntryNameLine node) {
			setName(node.getEscapedBody());
			return false;	// no need to continue visiting child nodes
		}

		// A null escaped string causes no setValue call, so the lookup is left without a value
		// from this node.
		private void setName(String name) {
			if (name != null) {
				setValue(name);
			}
		}
	};
}
