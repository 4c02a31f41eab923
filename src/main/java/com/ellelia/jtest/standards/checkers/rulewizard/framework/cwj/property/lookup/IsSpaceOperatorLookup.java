/*
 * Reports whether an operator node is a space operator. The single IXPropOperator override stores
 * node.isSpaceOperator() as a boolean value, and other node types are left to the base visitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class IsSpaceOperatorLookup extends PropertyLookup {

	public IsSpaceOperatorLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	/**
	 * Created once per lookup and returned by getPropertyLookupVisitor on every call.
	 */
	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropOperator node) {
			setBooleanValue(node.isSpaceOperator());
			return false;	// no need to continue visiting child nodes
		}
	};
}
