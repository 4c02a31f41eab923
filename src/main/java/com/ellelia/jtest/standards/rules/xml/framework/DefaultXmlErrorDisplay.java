/*
 * Error display that returns every error a rule stored on the node under the ERRORS attribute,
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
 * The default error display implementation. This display will display all
 * present errors.
 */
public class DefaultXmlErrorDisplay implements IXMLErrorDisplay {

	public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
		// The key must match the one used when the list was stored; the generic cast is unchecked,
		// so element types are only checked as elements are read.
		List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
		return JtestRule.toJtestErrorArray(errors);
	}

}
