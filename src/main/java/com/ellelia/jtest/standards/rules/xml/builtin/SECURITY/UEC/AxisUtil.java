package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLElement;

public final class AxisUtil
{
  private AxisUtil()
  {
  // utility class
  }

  /**
   * return true if the XML element is a 'module' with attribute "ref" with value "rampart"
   * 
   * @param elem
   * @return
   */
  public static boolean isRampartModule(IXMLElement elem)
  {
    // The element name and the "ref" value are both compared ignoring case. For example, <Module
    // ref="Rampart"/> matches.
    String name = elem.getName();
    if (!"module".equalsIgnoreCase(name))
    {
      return false;
    }
  
    // look for the attribute ref
    IXMLAttribute nameAttr = elem.getAttribute("ref");
    if (nameAttr == null)
    {
      return false;
    }
    // see what it says
    String value = nameAttr.getValue().getName();
    if (!"rampart".equalsIgnoreCase(value))
    {
      return false;
    }
    return true;
  }
}
