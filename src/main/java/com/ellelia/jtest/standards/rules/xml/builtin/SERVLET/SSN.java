/*
 * Reports servlet elements in a web.xml file whose servlet-name children are missing, repeated,
 * empty or blank. build links the document-level head node, which WebXmlChecker checks, to an
 * XML_ELEMENT node whose error display is ServletNameError. That display produces the errors on
 * element nodes. getErrors adds one error for each bad servlet-name child, then at most one more
 * for the count, and returns them together.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SERVLET;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.builtin.common.WebXmlChecker;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.List;

public class SSN extends XMLRule {
   
   public SSN(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node<IXMLNode, IXMLDocument> headNode) {
      Node<IXMLNode, IXMLDocument> servletNode = new Node<>(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());
      headNode.next(servletNode);
      
      headNode.setNodeChecker(new WebXmlChecker());
      servletNode.setErrorDisplay(new ServletNameError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[]{IXMLNodeType.DOCUMENT};
   }
   
	/**
	 * Error display for servlet name
	 */
	private final class ServletNameError implements IXMLErrorDisplay {

		public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
			
			// Only the first matched node is examined. Anything not named servlet (compared
			// ignoring case) yields null and no errors.
			IXMLElement xmlElement = (IXMLElement)xmlnodes.get(0);

			String name = xmlElement.getName();
			
			if(!"servlet".equalsIgnoreCase(name)) {
				return null;
			}

			int numNames = 0;

			JtestError err;

			List<JtestError> errors = new ArrayList<JtestError>();

			IXMLElement[] children = xmlElement.getChildElements();
			
			for(int i = 0; i < children.length; i++) {
				
				IXMLElement child = children[i];
				
				if("servlet-name".equalsIgnoreCase(child.getName())) {
					numNames++;
					name = child.getTextBody();
					
					int errNum = 0;
					
					// An empty element such as <servlet-name/> gets message 2 and skips the text
					// test. A body that is null or only whitespace gets message 3. Both errors sit
					// on the child's tag name.
					if(child.isEmptyElement()) {
						errNum = 2;
					} else {
						name = child.getTextBody();
						if(name == null || name.trim().length() == 0) {
							errNum = 3;
						}
					}

					if(errNum != 0) {
						err = new JtestError(getPosition(child.getOpenTag().getTagName()), getErrorMessage(errNum));
						errors.add(err);
					}
				}
			}
			
			err = null;

			IXMLName errNode = xmlElement.getOpenTag().getTagName();
			
			// The count check sits on the servlet's own tag name. No servlet-name gives message 1,
			// and more than one gives message 4 with the count as text; for example, three
			// children pass "3".
			if(numNames == 0) {
				err = new JtestError(getPosition(errNode), getErrorMessage(1));
			} else if (numNames > 1) {
				err = new JtestError(getPosition(errNode), getErrorMessage(4, new Object[]{String.valueOf(numNames)}));							
			}
			
			if(err != null) {
				errors.add(err);
			}

			return toJtestErrorArray(errors);
		}
	}
}
