/*
 * Reports a Spring bean file that has a beans tag but no description tag anywhere. The checker
 * runs once per document, lists every open tag, and returns FALSE as soon as it sees one named
 * description. Otherwise the error goes on the last beans open tag found and the result is TRUE. A
 * document without beans produces nothing.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlSingleErrorDisplay;

import java.util.List;

public class DESC extends XMLRule {

	public DESC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new SpringDescChecker());
		headNode.setErrorDisplay(new DefaultXmlSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXMLNodeType.DOCUMENT };
	}
	
	private final class SpringDescChecker extends SpringXmlNodeChecker {

		@Override
		public CheckType.CType checkNode(Node node, IXMLNode xmlNode) {
			IXMLDocument document = (IXMLDocument) xmlNode; 
			List<IXMLOpenTag> openTags = XMLNodeUtil.findNodes(document, new int[] { IXMLNodeType.OPEN_TAG });
			IXMLOpenTag beansOpenTag = null;
			// Names are compared exactly, so a prefixed tag such as beans:description does not
			// count. beansOpenTag is overwritten on each match, so with two beans tags the later
			// one gets the error.
			for (IXMLOpenTag openTag : openTags) {
				if("description".equals(openTag.getTagName().getName())) {
					return ICheckerType.FALSE;
				}	
				if ("beans".equals(openTag.getTagName().getName())) {
					beansOpenTag = openTag;
				}
			}
			
			if(beansOpenTag != null) {
				node.setAttribute("ERROR", new JtestError(getPosition(beansOpenTag), getErrorMessage(1)));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

	}

}
