/*
 * Checks every forward element for a usable name and path, in a document accepted by
 * StrutsConfigChecker. build hangs a single element node under the document head. ForwardError on
 * that node returns null for any element not named "forward" (matched case-insensitively). For a
 * forward element it collects up to two errors.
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
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.List;

public class FWD extends AbstractStrutsRule {
   public FWD(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node headNode) {
      Node forward = new Node(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());
      headNode.next(forward);
      headNode.setNodeChecker(new StrutsConfigChecker());
      forward.setErrorDisplay(new ForwardError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] {IXMLNodeType.DOCUMENT };
   }

   private final class ForwardError implements IXMLErrorDisplay {
      @Override
      public List<IJtestError> getErrors(final List<IXMLNode> xmlNodes, final Node<IXMLNode, IXMLDocument> node) {
         IXMLElement xmlElement = (IXMLElement) xmlNodes.get(0);

         String elementName = xmlElement.getName();
         // Checking the forward elements.
         if (!"forward".equalsIgnoreCase(elementName)) {
            return null;
         }
         // name and path are checked independently, so one forward element can yield an error for
         // each.
         List<JtestError> errors = new ArrayList<JtestError>();

         IXMLAttribute nameAttr = xmlElement.findAttributeWithValue("name");
         // A missing attribute is reported at the element's tag name, with message 1 for name and
         // 3 for path. One that is present but has a blank value is reported at the value itself,
         // with message 2 or 4. Blankness is judged on the value's toString() text rather than
         // getName().
         if (nameAttr == null) {
            JtestError error =
                  new JtestError(getPosition(xmlElement.getTagName()), getErrorMessage(1));
            errors.add(error);
         } else {
            IXMLAttributeValue nameAttrValue = nameAttr.getValue();
            if (nameAttrValue.toString().isBlank() || nameAttrValue.toString().isEmpty()) {
               JtestError error =
                     new JtestError(getPosition(nameAttrValue), getErrorMessage(2));
               errors.add(error);
            }
         }

         IXMLAttribute pathAttr = xmlElement.findAttributeWithValue("path");
         if (pathAttr == null) {
            JtestError error =
                  new JtestError(getPosition(xmlElement.getTagName()), getErrorMessage(3));
            errors.add(error);
         } else {
            IXMLAttributeValue pathAttrValue = pathAttr.getValue();
            if (pathAttrValue.toString().isBlank() || pathAttrValue.toString().isEmpty()) {
               JtestError error =
                     new JtestError(getPosition(pathAttrValue), getErrorMessage(4));
               errors.add(error);
            }
         }

         return toJtestErrorArray(errors);
      }
   }
}
