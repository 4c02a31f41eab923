/*
 * Reports constructor-arg tags that pick their argument by index instead of type. Every open tag
 * reaches the checker, which looks only at tags named exactly constructor-arg and gathers their
 * index and type attributes.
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

import java.util.List;

public class PREFTYPE extends XMLRule {

	public PREFTYPE(JtestRuleTemplate ruleTemplate) {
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

	private final class ConstructorIndexTagChecker extends SpringXmlNodeChecker {

		@Override
		public CheckType.CType checkNode(Node node, IXMLNode xmlNode) {
			IXMLOpenTag constructorTag  = (IXMLOpenTag) xmlNode; 
			
			if("constructor-arg".equals(constructorTag.getTagName().getName())) {
				List<IXMLAttribute> attributes = constructorTag.getAttributesList(new String[]{"index", "type"});
				// Only a tag with exactly one of the two attributes is judged. <constructor-arg
				// index="0"/> is reported with message 0, while index plus type, type alone, or
				// neither passes.
				if (attributes.size() != 1) {
					return ICheckerType.FALSE;
				}
				
				if("index".equals(attributes.get(0).getKey().getName())) {								
					// The single error is stored under ERROR at the whole open tag, and TRUE marks
					// the match.
					node.setAttribute("ERROR", new JtestError(getPosition(constructorTag), getErrorMessage(0)));
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}

	}

}
