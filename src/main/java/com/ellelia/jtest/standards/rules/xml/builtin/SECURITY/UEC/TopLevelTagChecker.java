/*
 * Accepts elements named service or axisconfig with TRUE and answers DONT_CARE for all others,
 * never FALSE. UTAX places it on the node that follows its head node.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

class TopLevelTagChecker implements IXMLNodeChecker
{
    public TopLevelTagChecker()
    {
    }

    @Override
    public CheckType.CType check(Node node, IXMLNode xmlnode)
    {
        IXMLElement element = (IXMLElement)xmlnode;

        if (isCheckedTag(element))
            return ICheckerType.TRUE;
        else
            return ICheckerType.DONT_CARE;
    }

    private static boolean isCheckedTag(IXMLElement element)
    {
        String name = element.getName();

        // Both names are compared with equalsIgnoreCase, so Service and AXISCONFIG also match.
        if (!"service".equalsIgnoreCase(name) && !"axisconfig".equalsIgnoreCase(name))
          return false;

        return true;
    }
}
