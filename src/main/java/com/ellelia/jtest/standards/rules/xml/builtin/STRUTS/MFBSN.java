/*
 * Reports duplicate form-bean names inside a form-beans element. The document head is gated by
 * StrutsConfigChecker, and the single element node under it holds DuplicateFormBeanError. That
 * display returns null for any element other than form-beans (matched case-insensitively).
 * Otherwise it scans the form-bean children in order, skipping those without a name attribute.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * Reports form beans that reuse a name already given to another form bean.
 */
public class MFBSN extends XMLRule {
   public MFBSN(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   protected void build(Node<IXMLNode, IXMLDocument> head_node) {
      Node webAppNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      head_node.next(webAppNode);
      head_node.setNodeChecker(new StrutsConfigChecker());
      webAppNode.setErrorDisplay(new DuplicateFormBeanError());

   }

   protected int[] getHeadNodeTypes() {
      return new int[] {IXMLNodeType.DOCUMENT };
   }

   private final class DuplicateFormBeanError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) {
         IXMLElement elem = (IXMLElement) xmlnodes.get(0);
         String name = elem.getName();
         if (!"form-beans".equalsIgnoreCase(name)) {
            return null;
         }
         // usedNames lives only for one form-beans element, so the same name in two separate
         // form-beans elements is not reported.
         Set<String> usedNames = new HashSet<String>();
         List<JtestError> errors = new ArrayList<JtestError>();
         IXMLElement[] formBeans = elem.getChildElements("form-bean");
         for (int i = 0; i < formBeans.length; i++) {
            IXMLElement formBean = formBeans[i];
            IXMLAttribute nameAttr = formBean.findAttributeWithValue("name");
            if (nameAttr == null) {
               // No name attribute value, so not an error
               continue;
            }

            IXMLAttributeValue value = nameAttr.getValue();
            String valueStr = value.getName();

            // The first bean with a given name is recorded, and each later one is reported at its
            // own name value: three beans named "a" give two errors. Matching is exact and
            // case-sensitive, so "a" and "A" are distinct.
            if (usedNames.contains(valueStr)) {
               JtestError err = new JtestError(getPosition(value), getErrorMessage(1, new Object[] {valueStr }));
               errors.add(err);
            } else {
               usedNames.add(valueStr);
            }
         }
         return toJtestErrorArray(errors);
      }
   }
}
