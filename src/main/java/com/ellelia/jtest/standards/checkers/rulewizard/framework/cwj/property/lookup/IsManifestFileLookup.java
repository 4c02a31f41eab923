/*
 * Reports whether the property file node is a manifest file. The single IXPropFile override stores
 * node.isManifestFile() as a boolean value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class IsManifestFileLookup extends PropertyLookup {

	public IsManifestFileLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	/**
	 * Created once per lookup and returned by getPropertyLookupVisitor on every call.
	 */
	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropFile node) {
			setBooleanValue(node.isManifestFile());
			return false;	// no need to continue visiting child nodes
		}
	};
}
