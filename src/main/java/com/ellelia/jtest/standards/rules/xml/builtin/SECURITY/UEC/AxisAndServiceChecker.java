/*
 * Accepts a document whose file name is exactly "services.xml" and otherwise defers to
 * AxisChecker, which returns TRUE for names ending in "axis2.xml" and FALSE for all others.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Accepts "services.xml" in addition to the Axis2 configuration files.
 * 
 *
 */
@SuppressWarnings("unchecked")
class AxisAndServiceChecker
extends AxisChecker
{
  public AxisAndServiceChecker()
  {
    super();
  }

  @Override
  public CheckType.CType check(Node node, IXMLNode javanode)
  {
    IXMLDocument doc = (IXMLDocument) javanode;
    String fileName = doc.getFileName();
    // This exact, case-sensitive match fails if getFileName includes a directory, unlike the
    // parent's endsWith test.
    if ("services.xml".equals(fileName))
    {
      //go to next node
      return ICheckerType.TRUE;
    }
    return super.check(node, javanode);
  }
}
