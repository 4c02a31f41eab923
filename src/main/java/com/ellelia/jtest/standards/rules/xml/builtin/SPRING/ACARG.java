/*
 * Reports each constructor-arg open tag in an XML file as a rule violation. build gives the head
 * node, whose type getHeadNodeTypes sets to open tags, a tag checker and a single-error display.
 * The checker stores one error under the "ERROR" attribute and returns TRUE for a match, or FALSE
 * otherwise.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlSingleErrorDisplay;

public class ACARG extends XMLRule {

	public ACARG(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new ConstructorIndexTagChecker());
		headNode.setErrorDisplay(new DefaultXmlSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXMLNodeType.OPEN_TAG };
	}

	/**
	 * Every constructor-arg open tag is reported, whatever its attributes. The name match is exact
	 * and case-sensitive, so a prefixed tag is not matched.
	 */
	private final class ConstructorIndexTagChecker extends SpringXmlNodeChecker {

		@Override
		public CheckType.CType checkNode(Node node, IXMLNode xmlNode) {
			// The cast relies on getHeadNodeTypes naming only OPEN_TAG, so each node handed in is
			// an open tag.
			IXMLOpenTag constructorTag  = (IXMLOpenTag) xmlNode; 
			if("constructor-arg".equals(constructorTag.getTagName().getName())) {
				// The error uses message 0 and points at the whole open tag rather than at any one
				// attribute.
				node.setAttribute("ERROR", new JtestError(getPosition(constructorTag), getErrorMessage(0)));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

	}

}
