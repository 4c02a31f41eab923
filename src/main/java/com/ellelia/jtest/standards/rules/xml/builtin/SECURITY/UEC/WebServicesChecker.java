/*
 * Returns TRUE only when the document's file name equals the service extension file literal
 * exactly (case-sensitive), and FALSE for every other file. The input must be an IXMLDocument for
 * the cast to succeed.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

/**Web service file*/
class WebServicesChecker implements IXMLNodeChecker {
    public final CheckType.CType check(Node node, IXMLNode javanode)
    {
        IXMLDocument doc = (IXMLDocument)javanode;
        
        if ("ibm-webservices-ext.xmi".equals(doc.getFileName()))
        {
            return ICheckerType.TRUE;
        }
        
        return ICheckerType.FALSE;
    }
}
