/*
 * Flags Axis2 transports that use plain HTTP. Beneath the document, which is gated by AxisChecker,
 * an axisconfig element must be accepted. The next element node's error display then examines
 * transportSender and transportReceiver elements. When the name attribute equals "http", ignoring
 * case, it reports one error at that attribute value. Senders use message 2 and receivers use
 * message 1.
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
 * A Rule that detects usage of http protocol for transport senders and receivers in the Axis2 &lt;axisconfig&gt;.
 * <BR>
 * In case of using HTTP for Axis2, all SOAP message will be unprotected while being sent over the network (HTTPS)
 */
public class HTTPS extends LicensedXMLRule {
   public HTTPS(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(final Node head_node) {

      // Raw Node types are used here; the chain shape still matches the other rules: document,
      // config element, then transport element.
      final Node axisConfigNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      final Node transportSenderReceiver = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

      head_node.setNodeChecker(new AxisChecker());

      axisConfigNode.setNodeChecker(new ConfigNodeChecker());

      transportSenderReceiver.setErrorDisplay(new TransportSenderReceiverError());

      head_node.next(axisConfigNode);
      axisConfigNode.next(transportSenderReceiver);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] { IXMLNodeType.DOCUMENT };
   }

   /**
    * Unlike the DONT_CARE checkers elsewhere, this returns FALSE for any element other than
    * axisconfig.
    */
   private static final class ConfigNodeChecker implements IXMLNodeChecker {
      public CheckType.CType check(final Node node, final IXMLNode xmlnode) {
         final IXMLElement elem = (IXMLElement) xmlnode;

         final String name = elem.getName();
         if ("axisconfig".equalsIgnoreCase(name)) { // NON-NLS-1$
            return ICheckerType.TRUE;
         }

         return ICheckerType.FALSE;
      }
   }

   private final class TransportSenderReceiverError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) throws Exception {
         final IXMLElement elem = (IXMLElement) xmlnodes.get(0);

         final String name = elem.getName();
         // The element name picks the message number: transportSender gives 2 and
         // transportReceiver gives 1. Any other element returns null at once.
         final int errNum;
         if ("transportSender".equalsIgnoreCase(name)) { // NON-NLS-1$
            errNum = 2;
         }
         else if ("transportReceiver".equalsIgnoreCase(name)) {// NON-NLS-1$
            errNum = 1;
         }
         else {
            return null;
         }

         if (!"transportSender".equalsIgnoreCase(name) && !"transportReceiver".equalsIgnoreCase(name)) {

            return null;
         }

         // A transport without a name attribute gives no error.
         final IXMLAttribute nameAttr = elem.getAttribute("name"); // NON-NLS-1$
         if (nameAttr == null) {
            return null;
         }
         final IXMLAttributeValue nameValue = nameAttr.getValue();

         // For example, `<transportReceiver name="HTTP">` gives message 1 at the attribute value,
         // while name="https" is not reported.
         if ("http".equalsIgnoreCase(nameValue.getName())) { // NON-NLS-1$
            final JtestError err = new JtestError(getPosition(nameValue), getErrorMessage(errNum));
            return toJtestErrorArray(err);

         }

         return null;
      }

   }

}
