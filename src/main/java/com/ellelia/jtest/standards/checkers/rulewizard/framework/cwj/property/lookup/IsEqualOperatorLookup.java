/*
 * Reports whether an operator node is an equals operator. The single IXPropOperator override
 * stores node.isEqualOperator() as a boolean value, and other node types are left to the base
 * visitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class IsEqualOperatorLookup extends PropertyLookup {

	public IsEqualOperatorLookup(String macro) {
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
			setBooleanValue(node.isEqualOperator());
			return false;	// no need to continue visiting child nodes
		}
	};
}
