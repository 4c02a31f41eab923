/*
 * Reports bean tags that carry both a name and an id attribute. The head node matches every open
 * tag. The checker keeps only the tags that SpringRulesUtil.isBean accepts and asks for their name
 * and id attributes.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;

import java.util.ArrayList;
import java.util.List;

public class IDNAME extends XMLRule {

	public IDNAME(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new SpringUseIdChecker());
		headNode.setErrorDisplay(new DefaultXmlErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXMLNodeType.OPEN_TAG };
	}

	private final class SpringUseIdChecker extends SpringXmlNodeChecker {

		@Override
		public CheckType.CType checkNode(Node node, IXMLNode xmlNode) {
			IXMLOpenTag openTagNode = (IXMLOpenTag) xmlNode;           							
			if(SpringRulesUtil.isBean(openTagNode)) {
				List<IXMLAttribute> attributes = openTagNode.getAttributesList(new String[]{"name", "id"});
				// More than one found means both are present. One error is built at the parent of
				// the second attribute returned and stored as a one-element list under ERRORS. A
				// bean with only one of the two attributes, or neither, passes.
				if(attributes.size() > 1) {
					List<JtestError> errors = new ArrayList<JtestError>();

					errors.add(new JtestError(getPosition(attributes.get(1).getParent()), getErrorMessage(1)));
					node.setAttribute("ERRORS", errors);
					return ICheckerType.TRUE;
				} 				
			}
			return ICheckerType.FALSE;
		}
	}

}
