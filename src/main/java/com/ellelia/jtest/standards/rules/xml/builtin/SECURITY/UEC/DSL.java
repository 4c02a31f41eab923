/*
 * Checks server-config.wsdd for the parameter named by getCheckedProperty. It reports two cases:
 * the parameter is present with the value "false", or the parameter is absent while a
 * globalConfiguration element exists. The chain runs from the document, to a globalConfiguration
 * element, to the parameter element. CheckedPropertyError sets _specifiesDisableServiceList as it
 * passes the parameter, and GlobalConfigurationChecker records the first globalConfiguration
 * element. ServerConfigError on the head node reads both fields, so its report is right only if
 * the parameter elements were visited before it runs.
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
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.List;

/**
 * A Rule that reminds the user to disable the service list in any application that should not provide service description when browsing through the service list
 * by analyzing a server-config.wsdd file.
 * <BR>
 * It makes the closing the listing interface mandatory (DSL).
 */
public class DSL extends GlobalConfigRule {

   /**
    * Becomes true once a parameter with the checked name is seen, whatever its value;
    * ServerConfigError reports message 2 only while this is still false.
    */
   boolean _specifiesDisableServiceList = false;
   /**
    * First globalConfiguration element accepted in the current document; it gives the position of
    * the missing-property error and must be non-null for that error to fire.
    */
   IXMLElement _globalConfigNode = null;

   public DSL(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(final Node head_node) {
      // Both fields are cleared at the start of each build, so a flag or element left from an
      // earlier build cannot suppress or misplace the next report.
      _specifiesDisableServiceList = false;
      _globalConfigNode = null;
      // This build replaces GlobalConfigRule.build rather than calling it, because the head node
      // also needs an error display and the element checker must record state.
      final Node<IXMLNode, IXMLDocument> globalConfiguration = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      final Node<IXMLNode, IXMLDocument> checkedPropertyNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

      head_node.setNodeChecker(new ServerConfigChecker());
      head_node.setErrorDisplay(new ServerConfigError());

      globalConfiguration.setNodeChecker(new GlobalConfigurationChecker());

      checkedPropertyNode.setErrorDisplay(new CheckedPropertyError());

      head_node.next(globalConfiguration);
      globalConfiguration.next(checkedPropertyNode);
   }

   /**
    * Other elements get DONT_CARE instead of FALSE, so the walk can pass over them; a
    * globalConfiguration element, matched case-insensitively, gets TRUE.
    */
   private final class GlobalConfigurationChecker implements IXMLNodeChecker {
      public CheckType.CType check(final Node node, final IXMLNode xmlnode) {
         final IXMLElement element = (IXMLElement) xmlnode;
         final String name = element.getName();
         if (!"globalConfiguration".equalsIgnoreCase(name)) { // NON-NLS-1$
            return ICheckerType.DONT_CARE;
         }
         // Only the first match is kept, so a second globalConfiguration element does not move
         // where the missing-property error is reported.
         if (_globalConfigNode == null) {
            _globalConfigNode = element;
         }

         return ICheckerType.TRUE;
      }
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] { IXMLNodeType.DOCUMENT };
   }

   @Override
   protected String getCheckedProperty() {
      return "axis.disableServiceList"; // NON-NLS-1$
   }

   @Override
   protected String getErrorValue() {
      // Compared case-insensitively, so value="FALSE" is reported just as value="false" is.
      return "false"; // NON-NLS-1$
   }

   private final class ServerConfigError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) throws Exception {
         if (!_specifiesDisableServiceList && _globalConfigNode != null) {
            final JtestError err = new JtestError(getPosition(_globalConfigNode.getTagName()), getErrorMessage(2));
            return toJtestErrorArray(err);
         }

         // A null return means this node contributes no errors.
         return null;
      }
   }

   private final class CheckedPropertyError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) throws Exception {
         final IXMLElement elem = (IXMLElement) xmlnodes.get(0);

         final String name = elem.getName();

         if (!"parameter".equalsIgnoreCase(name)) { // NON-NLS-1$
            return null;
         }

         final IXMLAttribute nameAttr = elem.getAttribute("name"); // NON-NLS-1$
         if (nameAttr == null) {
            return null;
         }

         final String nameValue = nameAttr.getValue().getName();
         if (!getCheckedProperty().equalsIgnoreCase(nameValue)) {
            return null;
         }

         // The flag is set before the value attribute is read, so a parameter with no value or
         // with value="true" still counts as specified.
         _specifiesDisableServiceList = true;
         final IXMLAttribute valueAttr = elem.getAttribute("value"); // NON-NLS-1$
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
