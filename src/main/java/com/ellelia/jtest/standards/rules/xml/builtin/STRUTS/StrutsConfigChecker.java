/*
 * Accepts a document only when its reported file name is struts-config.xml, ignoring case; the
 * TAFP and VPI rules use it as their head-node checker.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

/**
 * Checker accepting the struts-config.xml file
 * 
 *
 */
public class StrutsConfigChecker implements IXMLNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXMLNode xmlnode) {
        IXMLDocument doc = (IXMLDocument) xmlnode;
        String name = doc.getFileName();
        // This is a whole-name match: Struts-Config.xml gives TRUE, but my-struts-config.xml gives
        // FALSE.
        if ("struts-config.xml".equalsIgnoreCase(name)) { //$NON-NLS-1$
            return ICheckerType.TRUE;
        }
        return ICheckerType.FALSE;
    }
    
}
