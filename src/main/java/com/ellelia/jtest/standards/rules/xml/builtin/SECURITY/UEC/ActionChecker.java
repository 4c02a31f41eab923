/*
 * Returns TRUE for an element named "action" in any letter case and DONT_CARE for every other
 * element.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

/**
 * Checks for a tag named 'action'
 * 
 *
 */
@SuppressWarnings("unchecked")
class ActionChecker implements IXMLNodeChecker
{
  public ActionChecker()
  {
  }

  @Override
  public CheckType.CType check(Node node, IXMLNode xmlnode)
  {
    // The cast throws ClassCastException if a node that is not an IXMLElement is passed in.
    IXMLElement element = (IXMLElement) xmlnode;
    String name = element.getName();
    // equalsIgnoreCase returns false for a null name, so unnamed elements fall through to
    // DONT_CARE.
    if (
        "action".equalsIgnoreCase(name)
    )
    {
      //go to next node 
      return ICheckerType.TRUE;
    }
    return ICheckerType.DONT_CARE;
  }
}
