package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

@SuppressWarnings( { "unchecked", "unused" })
class AxisChecker implements IXMLNodeChecker
{
  public AxisChecker()
  {
  }

  @Override
  public CheckType.CType check(Node node, IXMLNode javanode)
  {
    // only the Axis2 configuration file is checked
    IXMLDocument doc = (IXMLDocument) javanode;
    String fileName = doc.getFileName();
    // endsWith is case-sensitive, so "AXIS2.XML" is rejected, while any name ending in
    // "axis2.xml", such as "myaxis2.xml", is accepted. A null file name throws.
    if (fileName.endsWith("axis2.xml"))
    {
      //go to next node
      return ICheckerType.TRUE;
    }
    // skip. Not what we are looking for.
    return ICheckerType.FALSE;
  }
}
