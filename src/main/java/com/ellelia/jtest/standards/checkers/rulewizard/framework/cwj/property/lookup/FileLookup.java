package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropEmptyEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryNameLine;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

/**
 * Extract the property file containing the current node.
 */
public class FileLookup extends PropertyLookup {

	public FileLookup(String macro) {
		super(macro);
	}

	@Override protected PropertyLookupVisitor getPropertyLookupVisitor() {
		return _visitor;
	}


	/**
	 * Each node kind below needs its own overload because the visitor picks visit by node type. A
	 * kind without an overload, such as IXPropFile itself, sets no file here. Every overload
	 * returns false, so the file is taken from the node first visited and never from its children.
	 */
	private final PropertyLookupVisitor _visitor= new PropertyLookupVisitor() {

		// Comment
		@Override public boolean visit(IXPropComment node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry
		@Override public boolean visit(IXPropEntry node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}	

		// Empty entries are listed separately from regular entries. Dropping this overload would
		// leave them with no file.
		@Override public boolean visit(IXPropEmptyEntry node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}	

		// Operator
		@Override public boolean visit(IXPropOperator node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}


		// Entry Name
		@Override public boolean visit(IXPropEntryName node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry Name Line
		@Override public boolean visit(IXPropEntryNameLine node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry Value
		@Override public boolean visit(IXPropEntryValue node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry Value Line
		@Override public boolean visit(IXPropEntryValueLine node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry Value Item
		@Override public boolean visit(IXPropEntryValueItem node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// New Line
		@Override public boolean visit(IXPropNewLine node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Line
		@Override public boolean visit(IXPropLine node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Multi Line Separator
		@Override public boolean visit(IXPropMultiLineSeparator node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry Value Item Name
		@Override public boolean visit(IXPropEntryValueItemName node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry Value Item Attribute
		@Override public boolean visit(IXPropEntryValueItemAttribute node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry Value Item Attribute Name
		@Override public boolean visit(IXPropEntryValueItemAttributeName node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Entry Value Item Attribute Value
		@Override public boolean visit(IXPropEntryValueItemAttributeValue node) {
			setFile(node);
			return false;	// no need to continue visiting child nodes
		}

		// Every overload shares this helper, so all node kinds resolve their file the same way. A
		// new node type needs a new overload that calls it.
		private void setFile(IXPropNode node) {
			// This only guards against a null node. A null result from getPropertyFile is still
			// passed to setValue.
			if (node != null) {
				setValue(node.getPropertyFile());
			}
		}
	};
}
