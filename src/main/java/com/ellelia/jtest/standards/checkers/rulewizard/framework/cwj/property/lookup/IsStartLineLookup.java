/*
 * Reports whether the visited line is a start line. It covers three kinds of line node: a plain
 * line, a line of an entry name and a line of an entry value. Each stores its own isStartLine()
 * result as a boolean value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class IsStartLineLookup extends PropertyLookup {

	public IsStartLineLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		// A plain property line, as opposed to a line within a multi-line name or value.
		@Override public boolean visit(IXPropLine node) {
			setBooleanValue(node.isStartLine());
			return false;	// no need to continue visiting child nodes
		}

		// One line of a possibly multi-line entry name, which reports the start-line flag of that
		// line only.
		@Override public boolean visit(IXPropEntryNameLine node) {
			setBooleanValue(node.isStartLine());
			return false;	// no need to continue visiting child nodes
		}

		// One line of a possibly multi-line entry value, which reports the start-line flag of that
		// line only.
		@Override public boolean visit(IXPropEntryValueLine node) {
			setBooleanValue(node.isStartLine());
			return false;	// no need to continue visiting child nodes
		}
	};
}
