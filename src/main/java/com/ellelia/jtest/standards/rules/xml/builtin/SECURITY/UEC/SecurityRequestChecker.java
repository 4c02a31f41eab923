/*
 * Matches elements whose tag's local name is exactly securityRequestConsumerServiceConfig,
 * returning TRUE for them and DONT_CARE for everything else, including elements with no tag name;
 * it never returns FALSE.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

public class SecurityRequestChecker implements IXMLNodeChecker {

  @Override
  public final CheckType.CType check(Node node, IXMLNode xmlnode) {
    IXMLElement element = (IXMLElement) xmlnode;

    IXMLName xmlname = element.getTagName();

    if (xmlname == null)
      return ICheckerType.DONT_CARE;

    String name = xmlname.getLocalName();

    // Unlike the other checkers here, this comparison is case-sensitive, so
    // securityrequestconsumerserviceconfig does not match.
    if ("securityRequestConsumerServiceConfig".equals(name))
      return ICheckerType.TRUE;
    else
      return ICheckerType.DONT_CARE;
  }
}
