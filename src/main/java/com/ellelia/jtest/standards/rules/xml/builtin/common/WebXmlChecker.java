/*
 * Node checker that accepts a node only when it is a document whose file name equals web.xml,
 * ignoring case.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.common;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

public class WebXmlChecker implements IXMLNodeChecker {

	@Override
	public CheckType.CType check(Node node, IXMLNode xmlnode) {

		// The cast requires the checked node to be a document; any other node type throws
		// ClassCastException.
		IXMLDocument doc = (IXMLDocument) xmlnode;

		String name = doc.getFileName();

		// Calling equalsIgnoreCase on the constant makes a null name yield FALSE; a name carrying
		// a directory prefix also yields FALSE.
		if (IXMLDocumentsNames.WEB_XML.equalsIgnoreCase(name)) {
			return ICheckerType.TRUE;
		} else {
			return ICheckerType.FALSE;
		}
	}
}
