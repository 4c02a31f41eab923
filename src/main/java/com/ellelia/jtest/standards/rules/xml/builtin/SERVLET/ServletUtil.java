package com.ellelia.jtest.standards.rules.xml.builtin.SERVLET;

import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;

/**
 * Utilities used by servlet rules. 
 */
public final class ServletUtil {
	
	/**
	 * Returns the text of the servlet-name element as a ITextBody object; returns
	 * null if servlet-name doesn't exist in the servlet.
	 * The servlet-name element contains the canonical name of the servlet. Each servlet name is unique within the web application. 
	 */
	public static ITextBody getIndividualServletName(IXMLElement elem) {
		
		// Only element children are examined; text and other nodes are skipped. The first
		// servlet-name, matched in any case, wins, so later duplicates are ignored.
		IXMLNode[] children = elem.getChildren();
		IXMLElement child = null;
		
		for (int i = 0; i < children.length; i++) {
			IXMLNode currChild = children[i];
		
			if(currChild.getNodeType() == IXMLNodeType.XML_ELEMENT) {
				child = (IXMLElement)currChild;
				String name = child.getName();
				
				if("servlet-name".equalsIgnoreCase(name)) {
					return child.getText();
				}
			}
		}
		return null;
	}
		
}
