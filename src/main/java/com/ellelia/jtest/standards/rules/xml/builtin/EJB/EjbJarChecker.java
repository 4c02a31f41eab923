/*
 * Accepts a completed element named exactly "ejb-jar" and returns FALSE for anything else,
 * including an unfinished element. DPANY and RR place it on the node that directly follows their
 * document head.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.EJB;

import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

class EjbJarChecker implements IXMLNodeChecker{

  public final CheckType.CType check(Node node, IXMLNode javanode){

    IXMLElement element = (IXMLElement)javanode;

    if (element.isCompleted() && "ejb-jar".equals(element.getName())){

      return ICheckerType.TRUE;
    }

    return ICheckerType.FALSE;
  }
}
