/*
 * Accepts a document only when its file name is validation.xml or validation-rules.xml, ignoring
 * case, and returns FALSE for every other name.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

/**
 * Validation xml file checker
 * 
 *
 */
public class ValidationChecker implements IXMLNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXMLNode xmlnode) {
        IXMLDocument doc = (IXMLDocument) xmlnode;
        String name = doc.getFileName();
        // Both comparisons are whole-name matches, so a file such as LoginAction-validation.xml is
        // rejected.
        if (!"validation.xml".equalsIgnoreCase(name) &&
                        !"validation-rules.xml".equalsIgnoreCase(name)) { //$NON-NLS-1$
            return ICheckerType.FALSE;
        }
        return ICheckerType.TRUE;
    } 
}
