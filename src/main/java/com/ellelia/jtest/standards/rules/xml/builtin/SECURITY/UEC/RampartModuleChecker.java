/*
 * A node checker for the Rampart module. When AxisUtil.isRampartModule accepts an element, it sets
 * the global Node attribute FOUND_RAMPART to Boolean.TRUE and returns TRUE. Every other element
 * gets DONT_CARE.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

/**
 * Checks to see whether the rampart module is being used
 *
 */
class RampartModuleChecker implements IXMLNodeChecker {
  
  static final String FOUND_RAMPART = "FOUND_RAMPART";

  public CheckType.CType check(Node node, IXMLNode xmlnode) { 
    IXMLElement elem = (IXMLElement)xmlnode; 
    if (AxisUtil.isRampartModule(elem)) {
      // This class only ever sets the flag to TRUE and never clears it.
      Node.setGlobalAttribute(FOUND_RAMPART, Boolean.TRUE); 
      return ICheckerType.TRUE; 
    }

    return ICheckerType.DONT_CARE;
  }
}
