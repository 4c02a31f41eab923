/*
 * Holds one item of an entry value: a name node plus an ordered list of attribute nodes, each
 * parented to this item. Its first/last flags are set by the owning value as items are appended,
 * in XPropEntryValue.addEntryValueItem. Attributes carry the same kind of flags, updated here on
 * each append. toString rebuilds the item text from the name and attributes.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XPropEntryValueItem extends XPropNode implements IXPropEntryValueItem {

	private boolean _isFirstItem;
	private boolean _isLastItem;

	private List _attribute; 
	private XPropEntryValueItemName _name;

	XPropEntryValueItem(int startLine, int startOffset) {
		super(startLine, startOffset);
		_attribute = new ArrayList();
	}

	public int getNodeType() {
		return ENTRY_VALUE_ITEM;
	}

	void setIsFirstItem(boolean isFirst) {
		_isFirstItem = isFirst;
	}
	public boolean isFirstItem() {
		return _isFirstItem;
	}

	void setIsLastItem(boolean isLast) {
		_isLastItem = isLast;
	}
	public boolean isLastItem() {
		return _isLastItem;
	}

	/**
	 * An item whose name is exactly "#" or "!" looks like a comment; the name must have been set,
	 * since it is read without a null check.
	 */
	public boolean isCommentLikeValue() {
		String name = _name.getEntryValueItemName();
		if ("#".equals(name) || "!".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	public void accept(XPropVisitor visitor) {
		boolean visitchildren = visitor.visit(this);
		if (visitchildren) {
			acceptChild(visitor, getEntryValueItemName());
			// The name is visited before the attributes, which follow in insertion order.
			acceptChildren(visitor, _attribute);
		}
		visitor.endVisit(this);
	}

	void setEntryValueItemName(XPropEntryValueItemName n) {
		// A null name is ignored and leaves any earlier name in place.
		if (n != null) {
			n.setParent(this);
			_name = n;
		}
	}

	public XPropEntryValueItemName getEntryValueItemName() {
		return _name; 
	}

	/**
	 * Only the newest attribute keeps the last flag: appending a third attribute clears it on the
	 * second, while only the first ever gets the first flag.
	 */
	void addEntryValueItemAttribute(XPropEntryValueItemAttribute attr) {
		if (attr != null) {
			int size = _attribute.size();
			if (size == 0) {
				attr.setIsFirstAttribute(true);
				attr.setIsLastAttribute(true);
			} else {
				XPropEntryValueItemAttribute pa = (XPropEntryValueItemAttribute)_attribute.get(size - 1);
				attr.setIsLastAttribute(true);
				pa.setIsLastAttribute(false);
			}
			attr.setParent(this);
			_attribute.add(attr);
		}
	}
	public List getEntryValueItemAttributes() {
		return _attribute;
	}

	/**
	 * For name a with attributes x and y this yields "a;x,y"; with no attributes no ";" is added.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer(_name.toString());
		if (_attribute.size() > 0) {
			str.append(';');
			Iterator iter = _attribute.iterator();
			while (iter.hasNext()) {
				IXPropEntryValueItemAttribute attr = (IXPropEntryValueItemAttribute)iter.next();
				str.append(attr.toString());
				if (iter.hasNext()) {
					str.append(',');
				}
			}
		}
		return str.toString();
	}
}
