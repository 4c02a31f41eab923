/*
 * Reads the escaped text of an entry value from one of two node kinds. A whole value node gives
 * toEscapedEntryValue(), and a single continuation line gives getEscapedBody(). Each result passes
 * through the same null check before being stored.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class EscapedValueLookup extends PropertyLookup {

	public EscapedValueLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropEntryValue node) {
			setName(node.toEscapedEntryValue());
			return false;	// no need to continue visiting child nodes
		}

		// Matches one line of a value on its own, so a value spread over several lines yields only
		// the escaped body of the visited line.
		@Override public boolean visit(IXPropEntryValueLine node) {
			setName(node.getEscapedBody());
			return false;	// no need to continue visiting child nodes
		}

		// The name is reused from the name lookup. It stores the escaped value text, and a null
		// string causes no setValue call.
		private void setName(String name) {
			if (name != null) {
				setValue(name);
			}
		}
	};
}
