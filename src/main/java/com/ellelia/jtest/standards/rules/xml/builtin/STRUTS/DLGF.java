/*
 * Flags forward elements inside Struts action mappings whose name is already used by a global
 * forward. Matching starts at the document, which must pass the head node's checker, then moves to
 * the document fragment. There a checker collects every global forward name into a set and tests
 * each action forward name against it. Clashes are stored on the framework node under "ERRORS" and
 * the fragment is marked as a match.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DLGF extends XMLRule {
	
	private static final int[] _HEAD_NODES = { IXMLNodeType.DOCUMENT };
	private static final String _STRUTS_CONFIG = "struts-config";
	private static final String _FORWARD = "forward";
	private static final String _NAME_ATTRIBUTE = "name";
	/**
	 * Paths are element names walked from the fragment root; action forwards sit one level deeper
	 * than global ones, under each action.
	 */
	private static final String[] _GLOBAL_FORWARDS_PATH =
		{ _STRUTS_CONFIG, "global-forwards", _FORWARD };
	private static final String[] _FORWARDS_PATH =
		{ _STRUTS_CONFIG, "action-mappings", "action", _FORWARD };
	
	public DLGF( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	@Override
	protected void build( Node<IXMLNode, IXMLDocument> head_node ) {
		head_node.setNodeChecker( new StrutsConfigChecker() );
		
		// The checker on this second node builds the errors itself, so the node both decides the
		// match and carries the findings.
		Node strutsConfig = new Node( IXMLNodeType.DOCUMENT_FRAGMENT, this, head_node.getFilePath() );
		strutsConfig.setNodeChecker( new DuplicateForwardChecker() );
		strutsConfig.setErrorDisplay( new DefaultXmlErrorDisplay() );

		head_node.next( strutsConfig );
	}
	
	/**
	 * Reports action forwards whose names are already used by global forwards.
	 */
	private final class DuplicateForwardChecker implements IXMLNodeChecker {

		@Override
		public CheckType.CType check(Node<IXMLNode, IXMLDocument> node, IXMLNode xmlnode)
				throws Exception {
			IXMLDocumentFragment fragment = (IXMLDocumentFragment)xmlnode;
			IXMLElement[] globalForwards = fragment.getChildElements( _GLOBAL_FORWARDS_PATH );
			IXMLElement[] forwards = fragment.getChildElements( _FORWARDS_PATH );
			// With no global forwards or no action forwards there is nothing to compare, so the
			// fragment is skipped early.
			if (globalForwards.length == 0 || forwards.length == 0) {
				return FALSE;
			}
			List<IXMLAttributeValue> globalForwardNames = getNameAttributeValues(globalForwards);
			List<IXMLAttributeValue> forwardNames = getNameAttributeValues(forwards);
			Set<String> seenNames = convertAttributeValuesToStrings(globalForwardNames);
			List<JtestError> errors = new ArrayList<JtestError>();
			Iterator<IXMLAttributeValue> iter = forwardNames.iterator();
			while (iter.hasNext()) {
				IXMLAttributeValue value = iter.next();
				String sValue = value.getName();
				// Each clashing action forward is reported on its own name value; for example
				// globals "home" and "login" with action forwards "home", "home", "list" give two
				// errors, both naming "home". Repeats among action forwards alone are not
				// reported.
				if (seenNames.contains(sValue)) {
					errors.add(new JtestError(getPosition(value), getErrorMessage(1, new Object[]{ sValue})));
				}
			}
			if (!errors.isEmpty()) {
				// Errors are attached only when at least one clash exists, and TRUE then marks the
				// fragment as a match.
				node.setAttribute("ERRORS", errors);
				return TRUE;
			}
			return FALSE;
		}
		
		/**
		 * Elements for which the name lookup finds no attribute, or whose attribute has a null
		 * value, are left out rather than compared.
		 */
		private List<IXMLAttributeValue> getNameAttributeValues(IXMLElement[] elements) {
			List<IXMLAttributeValue> nameAttributeValues = new ArrayList<IXMLAttributeValue>();
			for (int i = 0; i < elements.length; i++) {
				IXMLElement element = elements[i];
				IXMLAttribute attribute = element.findAttributeWithValue(_NAME_ATTRIBUTE);
				if (attribute != null) {
					IXMLAttributeValue value = attribute.getValue();
					if (value != null) {
						nameAttributeValues.add(value);
					}
				}
			}
			return nameAttributeValues;
		}
		
		private Set<String> convertAttributeValuesToStrings(List<IXMLAttributeValue> attributeValues) {
			Set<String> attributeValueStrings = new HashSet<String>();
			Iterator<IXMLAttributeValue> iter = attributeValues.iterator();
			while (iter.hasNext()) {
				IXMLAttributeValue value = iter.next();
				String sValue = value.getName();
				attributeValueStrings.add(sValue);
			}
			return attributeValueStrings;
		}
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return _HEAD_NODES;
	}
}
