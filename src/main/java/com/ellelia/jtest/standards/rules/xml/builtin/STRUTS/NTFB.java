/*
 * Reports form beans that lack a name or type attribute, or that give either one a whitespace-only
 * value. The document head is gated by StrutsConfigChecker, and the element node under it holds
 * MissingNameOrTypeError. That display returns null unless the element is form-beans (matched
 * case-insensitively). It then checks each form-bean child in order.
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

import java.util.ArrayList;
import java.util.List;

public class NTFB extends XMLRule {
	public NTFB(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

	protected void build(Node head_node) {

		Node webAppNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
		head_node.next(webAppNode);
		head_node.setNodeChecker(new StrutsConfigChecker());
		webAppNode.setErrorDisplay(new MissingNameOrTypeError());

	}

	protected int[] getHeadNodeTypes() {
		return new int[] { IXMLNodeType.DOCUMENT };
	}

	private final class MissingNameOrTypeError implements IXMLErrorDisplay {
		public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) {
			IXMLElement elem = (IXMLElement) xmlnodes.get(0);

			String name = elem.getName();
			if (!"form-beans".equalsIgnoreCase(name)) {
				return null;
			}
			// Name and type are checked independently, so one form-bean can produce two errors: a
			// bean with neither attribute gets messages 1 and 3.
			List<JtestError> errors = new ArrayList<JtestError>();
			IXMLElement[] formBeans = elem.getChildElements("form-bean");
			for (int i = 0; i < formBeans.length; i++) {
				IXMLElement formBean = formBeans[i];
				IXMLAttribute nameAttr = formBean.findAttributeWithValue("name");
				// Missing attributes are reported at the opening tag name, while blank values are
				// reported at the value itself.
				if (nameAttr == null) {
					// Add an error for lack of name attribute
					JtestError err =
						new JtestError(getPosition(formBean.getOpenTag().getTagName()), getErrorMessage(1));
					errors.add(err);
				} else {
					IXMLAttributeValue value = nameAttr.getValue();
					String valueStr = value.getName();
					// Trimming makes a value such as "   " count as blank and draw message 2; the
					// type check applies the same rule with message 4.
					if (valueStr.trim().length() == 0) {
						// Add an error for lack of non-white space name value
						JtestError err = new JtestError(getPosition(value), getErrorMessage(2));
						errors.add(err);
					}
				}
				IXMLAttribute typeAttr = formBean.findAttributeWithValue("type");
				if (typeAttr == null){
					// Add an error for lack of type attribute
					JtestError err =
						new JtestError(getPosition(formBean.getOpenTag().getTagName()), getErrorMessage(3));
					errors.add(err);
				} else {
					IXMLAttributeValue value = typeAttr.getValue();
					String valueStr = value.getName();
					if (valueStr.trim().length() == 0) {
						// Add an error for lack of non-white space type value
						JtestError err = new JtestError(getPosition(value), getErrorMessage(4));
						errors.add(err);
					}
				}
			}
			return toJtestErrorArray(errors);
		}
	}
}
