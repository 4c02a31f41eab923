package com.ellelia.jtest.standards.rules.xml.framework;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.IErrorDisplay;

/**
 * An interface that provides control over the final error position.
 * <code>IErrorDisplay</code> implementation get the information of the first
 * failed situation and return the nodes that should actually report the error.
 */
public interface IXMLErrorDisplay extends IErrorDisplay<IXMLNode, IXMLDocument> {
}
