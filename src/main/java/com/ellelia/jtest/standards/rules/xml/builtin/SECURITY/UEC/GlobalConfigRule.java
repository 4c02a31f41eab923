/*
 * Base for rules that flag one globalConfiguration parameter in server-config.wsdd. Subclasses
 * supply the parameter name and the value to report. build chains three steps: the document,
 * accepted only by exact file name; a globalConfiguration element; then the parameter element
 * whose error display compares the name and value attributes. Both comparisons ignore case.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.List;

/**
 * Base Rule that reports a &lt;globalConfiguration&gt; parameter in server-config.wsdd
 * whose value equals the rule's error value.
 */
public abstract class GlobalConfigRule extends LicensedXMLRule {

   /**
    * Package-visible and static so subclasses can reuse it as their head checker without an
    * enclosing instance.
    */
   static class ServerConfigChecker implements IXMLNodeChecker {
      public CheckType.CType check(final Node node, final IXMLNode xmlnode) {
         final IXMLDocument doc = (IXMLDocument) xmlnode;
         // The file name must equal "server-config.wsdd" exactly, case included; any other
         // document returns FALSE and nothing below it is checked.
         if ("server-config.wsdd".equals(doc.getFileName())) { // NON-NLS-1$
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }
   }

   protected GlobalConfigRule(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   /**
    * Parameter name matched, ignoring case, against a parameter element's name attribute.
    */
   protected abstract String getCheckedProperty();

   /**
    * Value, compared ignoring case, that triggers message 1 when found in the matched parameter's
    * value attribute.
    */
   protected abstract String getErrorValue();

   /**
    * The chain order places the parameter check after the globalConfiguration step. No error
    * display is set on the head node, so a missing parameter is never reported here.
    */
   @Override
   protected void build(final Node head_node) {
      final Node<IXMLNode, IXMLDocument> globalConfiguration = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      final Node<IXMLNode, IXMLDocument> checkedPropertyNode = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      head_node.setNodeChecker(new ServerConfigChecker());

      globalConfiguration.setNodeChecker(new GlobalConfigurationChecker());

      checkedPropertyNode.setErrorDisplay(new CheckedPropertyError());

      head_node.next(globalConfiguration);
      globalConfiguration.next(checkedPropertyNode);
   }

   /**
    * DONT_CARE for other element names lets the walk move past them rather than stop;
    * globalConfiguration, in any case, gives TRUE.
    */
   private static final class GlobalConfigurationChecker implements IXMLNodeChecker {
      public CheckType.CType check(final Node node, final IXMLNode xmlnode) {
         final IXMLElement element = (IXMLElement) xmlnode;
         final String name = element.getName();
         if (!"globalConfiguration".equalsIgnoreCase(name)) { // NON-NLS-1$
            return ICheckerType.DONT_CARE;
         }
         return ICheckerType.TRUE;
      }
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] { IXMLNodeType.DOCUMENT };
   }

   private final class CheckedPropertyError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) throws Exception {
         final IXMLElement elem = (IXMLElement) xmlnodes.get(0);

         final String name = elem.getName();

         if (!"parameter".equalsIgnoreCase(name)) { // NON-NLS-1$
            return null;
         }

         // A parameter without a name attribute cannot be the checked property and is skipped.
         final IXMLAttribute nameAttr = elem.getAttribute("name"); // NON-NLS-1$
         if (nameAttr == null) {
            return null;
         }

         final String nameValue = nameAttr.getValue().getName();
         if (!getCheckedProperty().equalsIgnoreCase(nameValue)) {
            return null;
         }

         final IXMLAttribute valueAttr = elem.getAttribute("value"); // NON-NLS-1$
         // A matching parameter without a value attribute is not reported.
         if (valueAttr == null) {
            return null;
         }
         final IXMLAttributeValue valueAttrValue = valueAttr.getValue();

         final String valueStr = valueAttrValue.getName();
         if (getErrorValue().equalsIgnoreCase(valueStr)) {
            final JtestError err = new JtestError(getPosition(valueAttrValue), getErrorMessage(1));
            return toJtestErrorArray(err);
         }

         return null;
      }
   }
}
