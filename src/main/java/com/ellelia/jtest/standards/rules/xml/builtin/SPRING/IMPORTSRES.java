/*
 * Reports import tags whose resource attribute value SpringRulesUtil.isRelativeToParentPath
 * accepts as a path relative to a parent directory. getHeadNodeTypes makes each open tag a head
 * node, and build gives it the import checker and a single-error display. The checker stores at
 * most one error per tag under "ERROR" and returns TRUE, or FALSE when the tag passes.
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
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlSingleErrorDisplay;

public class IMPORTSRES extends XMLRule {

	public IMPORTSRES(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXMLNodeType.OPEN_TAG };
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new SpringImportResChecker());
		headNode.setErrorDisplay(new DefaultXmlSingleErrorDisplay());		
	}
	

	private final class SpringImportResChecker extends SpringXmlNodeChecker {

		@Override
		public CheckType.CType checkNode(Node node, IXMLNode xmlNode) {
			// The cast relies on getHeadNodeTypes naming only OPEN_TAG, so every node checked here
			// is an open tag.
			IXMLOpenTag openTagNode = (IXMLOpenTag) xmlNode;
			// Only import tags that have attributes can carry a resource, so the others are
			// skipped before the lookup.
			if ("import".equals(openTagNode.getTagName().getName()) && openTagNode.hasAttributes()) {
				// A null result means the tag has no resource attribute, which the next condition
				// checks before reading its value.
				IXMLAttribute resource = openTagNode.findAttributeWithValue("resource");
				
				// A missing resource attribute is not reported. The error points at the attribute
				// itself, not at the tag.
				if (resource != null && SpringRulesUtil.isRelativeToParentPath(resource.getValue().getName())) {
					// Message 1 is used, and the position is taken from the resource attribute.
					node.setAttribute("ERROR", new JtestError(getPosition(resource), getErrorMessage(1)));
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}

	}

}
