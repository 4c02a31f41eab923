/*
 * Error display that returns the one error a rule stored on the node under the ERROR attribute,
 * converted by JtestRule.toJtestErrorArray; the xmlnodes argument is not consulted.
 */
package com.ellelia.jtest.standards.rules.xml.framework;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * The default error display implementation. This display will display a single
 * present error.
 */
public class DefaultXmlSingleErrorDisplay implements IXMLErrorDisplay {

	public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
		// Uses the key ERROR, not ERRORS as DefaultXmlErrorDisplay does; a stored value of another
		// type throws ClassCastException here, while null passes the cast.
		JtestError error = (JtestError) node.getAttribute("ERROR");
		return JtestRule.toJtestErrorArray(error);
	}

}
