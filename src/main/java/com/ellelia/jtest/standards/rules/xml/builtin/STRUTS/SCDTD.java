/*
 * Flags a struts-config.xml that has a struts-config element but no document type declaration. The
 * document node carries only the error display and no checker. The display therefore filters by
 * file name itself, then searches the document's elements and DOCTYPE nodes.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

/**
 * Struts Config DTD Checker
 * 
 *
 */
public class SCDTD extends XMLRule {

    public SCDTD(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

    protected String getXMLFileName() {
        return "struts-config.xml"; //$NON-NLS-1$
    }
    
    protected void build(final Node head_node) {
        head_node.setErrorDisplay(new StrutsConfigError());
    }
    protected int[] getHeadNodeTypes() {
    	return new int[] {IXMLNodeType.DOCUMENT};
    }

    private final class StrutsConfigError implements IXMLErrorDisplay {

        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
            IXMLDocument doc = (IXMLDocument) xmlnodes.get(0);
            String name = doc.getFileName();
            // The name test ignores case, so Struts-Config.xml is checked too; any other file
            // yields null.
            if (!"struts-config.xml".equalsIgnoreCase(name)) { //$NON-NLS-1$
                return null;
            }   
            
            IXMLName strutsConfigTagName = null;
            List xmlElements = XMLNodeUtil.findNodes(doc, new int[] { 
                            IXMLNodeType.XML_ELEMENT });
            // The loop keeps overwriting the tag name. When several elements match struts-config,
            // ignoring case, the last one in the returned list is where the error goes.
            for (int i = 0; i < xmlElements.size(); i++) {
                IXMLElement elem = (IXMLElement) xmlElements.get(i);
                String elemName = elem.getName();
                if ("struts-config".equalsIgnoreCase(elemName)) { //$NON-NLS-1$
                    strutsConfigTagName = elem.getTagName();
                }
            }
            
            List dtds = XMLNodeUtil.findNodes(doc, new int[] { 
                    IXMLNodeType.DOCUMENT_TYPE });
            // Example: a struts-config.xml with a struts-config root and no DOCTYPE gives one
            // error at that tag. Adding any DOCTYPE, or lacking the element, gives null.
            if(dtds.size() == 0 && strutsConfigTagName != null) {
                JtestError err = new JtestError(getPosition(strutsConfigTagName), getErrorMessage(1));
                return toJtestErrorArray(err);
            }
            return null;
        }
        
    }
}
