/*
 * Reports a struts-config element that declares no plug-in whose className is the Struts validator
 * plug-in class. StrutsConfigChecker gates the document, and the element node's error display
 * filters on the element name itself before scanning the plug-in children. At most one error is
 * produced, placed at the struts-config tag.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

/**
 * Validator Plug In
 * 
 * Validator Plug In - for struts-config.xml is missing.
 */
public class VPI extends XMLRule {

	public VPI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
        Node strutsConfig = new Node(IXMLNodeType.XML_ELEMENT,this,head_node.getFilePath());
        head_node.next(strutsConfig);
        head_node.setNodeChecker(new StrutsConfigChecker());
        strutsConfig.setErrorDisplay(new StrutsValidatorPlugInError());
    }
    
    protected int[] getHeadNodeTypes() {
    	return new int[] {IXMLNodeType.DOCUMENT};
    }

    private final class StrutsValidatorPlugInError implements IXMLErrorDisplay  {


        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
            IXMLElement elem = (IXMLElement) xmlnodes.get(0);
            String elemName = elem.getName();
            if (!"struts-config".equalsIgnoreCase(elemName)) { //$NON-NLS-1$
                return null;
            }            
            IXMLElement[] plugIns = elem.getChildElements("plug-in"); //$NON-NLS-1$
            boolean hasValidator = false;
            // Plug-ins without a className attribute are skipped, and the class name must match
            // exactly, case included. The loop stops at the first match.
            for (int i = 0; i < plugIns.length; i++) {
                IXMLElement plugIn = plugIns[i];
                IXMLAttribute classNameAttr = plugIn.findAttributeWithValue("className"); //$NON-NLS-1$
                if(classNameAttr != null) {
                    IXMLAttributeValue attrValue = classNameAttr.getValue();
                    String name = attrValue.getName();
                    if("org.apache.struts.validator.ValidatorPlugIn".equals(name)) { //$NON-NLS-1$
                        hasValidator = true;
                        break;
                    }
                }
            }
            // Example: two plug-ins, one with another class name and one with the validator class,
            // set hasValidator and return null. No plug-in children at all give the error.
            if (!hasValidator) {
                JtestError err = new JtestError(getPosition(elem.getTagName()), getErrorMessage(1));
                return VPI.toJtestErrorArray(err);
            }
            return null;
        }
        
    }

}
