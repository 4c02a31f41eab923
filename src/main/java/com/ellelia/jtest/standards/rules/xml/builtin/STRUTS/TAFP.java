/*
 * Reports form-property entries of a form bean in struts-config.xml whose type attribute is
 * missing, blank, or not a valid fully qualified type name. StrutsConfigChecker gates the
 * document, and the element node after it has no checker. Its error display therefore tests the
 * element name itself and ignores anything but form-bean. Each form-property child can give at
 * most one error.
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
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Type Attribute in Form Property 
 * 
 * Checks that each form property declares a non-empty, valid type attribute.
 */
public class TAFP extends XMLRule {

	public TAFP(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

    protected void build(Node<IXMLNode,IXMLDocument> head_node) {
        Node formBean = new Node(IXMLNodeType.XML_ELEMENT,this,head_node.getFilePath());
        head_node.next(formBean);
        head_node.setNodeChecker(new StrutsConfigChecker());
        formBean.setErrorDisplay(new MissingFormPropertyTypeError());
    }
    
    protected int[] getHeadNodeTypes() {
    	return new int[] {IXMLNodeType.DOCUMENT};
    }
	
    private final class MissingFormPropertyTypeError implements IXMLErrorDisplay  {

        public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
            // Only the first node in xmlnodes is examined, and its name is compared ignoring case.
            IXMLElement elem = (IXMLElement) xmlnodes.get(0);
            String elemName = elem.getName();
            if (!"form-bean".equalsIgnoreCase(elemName)) { //$NON-NLS-1$
                return null;
            }            
            List<JtestError> errors = new ArrayList<JtestError>();
            IXMLElement[] formProperties = elem.getChildElements("form-property"); //$NON-NLS-1$
            for (int i = 0; i < formProperties.length; i++) {
                IXMLElement formProperty = formProperties[i];
                IXMLAttribute typeAttr = formProperty.findAttributeWithValue("type"); //$NON-NLS-1$
                // A missing attribute is reported at the property's tag name with message 1. The
                // other two cases point at the attribute value itself.
                if (typeAttr == null) {
                    JtestError err = new JtestError(getPosition(formProperty.getTagName()), getErrorMessage(1));
                    errors.add(err);
                } else {
                    IXMLAttributeValue attrValue = typeAttr.getValue();
                    String typeStr = attrValue.getName();
                    // The blank test runs first, so a value of only spaces gets message 2 rather
                    // than message 3. A non-blank value is passed to TypeUtil untrimmed, and
                    // typeStr becomes the message 3 argument.
                    if (typeStr.trim().length() == 0) {
                        JtestError err = new JtestError(getPosition(attrValue), getErrorMessage(2));
                        errors.add(err);
                    } else if (!TypeUtil.isValidFullyQualifiedTypeName(typeStr)) {
                        JtestError err = new JtestError(getPosition(attrValue), getErrorMessage(3, new Object[] {typeStr}));
                        errors.add(err);                            
                    }
                }
            }
            return toJtestErrorArray(errors);
        }        
    }

}
