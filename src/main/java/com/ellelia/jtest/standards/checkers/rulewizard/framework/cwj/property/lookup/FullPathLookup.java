/*
 * Turns the IXPropFile node's file location into a path string. It prefers the canonical path and
 * falls back to the absolute path when canonicalization throws an IOException. Nodes of other
 * types are left to the base visitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

import java.io.IOException;

/**
 * Extract the full path of the property file.
 */
public class FullPathLookup extends PropertyLookup implements IJtestLogger {

	public FullPathLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		@Override public boolean visit(IXPropFile node) {
			IFile file = node.getFile();
			// A node with no IFile sets no value.
			if (file != null) {
				try {
					// getCanonicalPath may fail with an IOException, so it is tried first inside
					// the try block.
					setValue(file.getFileLocation().getCanonicalPath());
				}
				catch (IOException e) {
					// The absolute path is used when the canonical one cannot be computed, so a
					// file with a location still yields a path.
					setValue(file.getFileLocation().getAbsolutePath());
					// FullPathLookup.this is needed because the outer lookup implements
					// IJtestLogger, not the anonymous visitor.
					FullPathLookup.this.debug("Cannot get canonical path. The FullPathLookup works on absolute paths");
				}
			}
			return false;	// no need to continue visiting child nodes
		}
	};
}
