/*
 * Restricts a rule's head document node to files named exactly "ejb-jar.xml"; DPANY and RR both
 * install it as their head checker. The comparison is case-sensitive, so "EJB-JAR.xml" yields
 * FALSE.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.EJB;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

class DocumentChecker implements IXMLNodeChecker{

  public final CheckType.CType check(Node node, IXMLNode javanode){

    IXMLDocument doc = (IXMLDocument)javanode;

    return ("ejb-jar.xml".equals(doc.getFileName()) ? ICheckerType.TRUE
                                                    : ICheckerType.FALSE);
  }
}
