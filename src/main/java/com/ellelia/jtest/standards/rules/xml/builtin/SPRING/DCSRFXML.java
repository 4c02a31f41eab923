/*
 * Flags Spring security csrf elements that switch CSRF protection off with disabled="true". The
 * head node matches every XML element, and checkNode filters them: the name must be exactly csrf
 * or security:csrf, and the value of the disabled attribute must be exactly true. A match stores
 * one error under the node's ERROR attribute and returns TRUE; build pairs this with the
 * single-error display.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlSingleErrorDisplay;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class DCSRFXML extends XMLRule {
	/**
	 * Names are exact and case-sensitive, so a csrf element under any other prefix is not checked.
	 */
	private final static Set<String> _CSRF_ELEMTENT = new HashSet<>(Arrays.asList("csrf", "security:csrf"));
	private final static String _DISABLED = "disabled";

	public DCSRFXML(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXMLNode, IXMLDocument> headNode) {
		// The lambda forwards to checkNode for each element reached through the XML_ELEMENT head
		// node type.
		headNode.setNodeChecker((node, xmlNode) -> checkNode(node, xmlNode));
		headNode.setErrorDisplay(new DefaultXmlSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXMLNodeType.XML_ELEMENT };
	}

	public CheckType.CType checkNode(Node node, IXMLNode xmlNode) {
		IXMLElement xmlElement = (IXMLElement) xmlNode;
		if(!isValidXMLElement(xmlElement)) {
			return ICheckerType.FALSE;
		}

		// A missing disabled attribute gives an empty Optional and counts as not disabled, so a
		// bare <csrf/> passes.
		Boolean isCSRFDisabled = Optional.ofNullable(xmlElement.findAttribute(_DISABLED))
										  .map(this::isCSRFDisabled)
										  .orElse(false);

		if (isCSRFDisabled) {
			node.setAttribute("ERROR",new JtestError(getPosition(xmlElement), getErrorMessage(1)));
			return ICheckerType.TRUE;
		}

		return ICheckerType.FALSE;
	}

	/**
	 * Verify if node is csrf element
	 * 
	 * @param xmlElement node to be verified
	 * @return boolean flag
	 */
	private boolean isValidXMLElement(IXMLElement xmlElement) {
		return _CSRF_ELEMTENT.contains(xmlElement.getName());
	}
	
	/**
	 * Verify if attribute  has value "true"
	 * 
	 * @param xmlAttribute node to be verified
	 * @return boolean flag 
	 */
	private boolean isCSRFDisabled(IXMLAttribute xmlAttribute)  {
		// The comparison is case-sensitive: disabled="TRUE" or disabled="false" is not reported.
		return "true".equals(xmlAttribute.getValue().getName());
	}

}
