/*
 * Flags Struts action mappings whose validate attribute is not the literal "true". build links
 * four nodes in a chain. The first is the document head, accepted only when the file name is
 * exactly "struts-config.xml". Next come a completed struts-config element and a completed
 * action-mappings element. The last node's ActionError inspects the current element. The checkers
 * sit on the first three nodes and the error display only on the last, so an action element is
 * examined only after the chain above it has matched.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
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
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.List;

/**
 * Reports &lt;action&gt; elements in struts-config.xml whose validate attribute is not "true".
 */
public class EV extends XMLRule {

   public EV(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   /**
    * All three nodes are built with the head node's file path, so the whole chain is tied to one
    * file.
    */
   protected void build(Node head_node) {
      final Node strutNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      final Node actMapNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      final Node actNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

      head_node.setNodeChecker(new DocumentChecker());
      head_node.next(strutNode);
      strutNode.setNodeChecker(new StrutConfigChecker());
      strutNode.next(actMapNode);
      actMapNode.setNodeChecker(new ActionMappingChecker());
      actMapNode.next(actNode);
      actNode.setErrorDisplay(new ActionError());
   }

   /**
    * Matching starts only at document nodes, which is why DocumentChecker can cast its input to
    * IXMLDocument.
    */
   protected int[] getHeadNodeTypes() {
      return new int[] {IXMLNodeType.DOCUMENT };
   }

   private static final class StrutConfigChecker implements IXMLNodeChecker {

      @Override
      public CheckType.CType check(final Node node, final IXMLNode javanode) {

         IXMLElement element = (IXMLElement) javanode;

         // Both conditions are needed: an incomplete element, or one with another name, rejects
         // the match with FALSE.
         if (element.isCompleted() && "struts-config".equals(element.getName())) {
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }
   }

   private static final class DocumentChecker implements IXMLNodeChecker {

      @Override
      public CheckType.CType check(final Node node, final IXMLNode javanode) {
         IXMLDocument doc = (IXMLDocument) javanode;

         // The comparison is exact and case-sensitive, so a file with any other name or
         // capitalisation is never checked.
         if ("struts-config.xml".equals(doc.getFileName())) {
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }
   }

   private static final class ActionMappingChecker implements IXMLNodeChecker {

      @Override
      public CheckType.CType check(final Node node, final IXMLNode javanode) {
         IXMLElement element = (IXMLElement) javanode;

         if (element.isCompleted() && "action-mappings".equals(element.getName())) {
            return ICheckerType.TRUE;
         }
         // Other elements give DONT_CARE here rather than the FALSE the two checkers above return.
         return ICheckerType.DONT_CARE;
      }

   }

   private final class ActionError implements IXMLErrorDisplay {

      public List<IJtestError> getErrors(List<IXMLNode> javanodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
         JtestError err = null;
         IXMLElement element = (IXMLElement) node.getCurrentJavaNode();

         if (element.isCompleted() && "action".equals(element.getName())) {
            IXMLAttribute attr = element.findAttributeWithValue("validate");
            // A missing validate attribute is not reported; only an explicit value other than
            // "true" is.
            if (attr != null) {
               String validate = attr.getValue().getName();
               if (!"true".equals(validate)) {
                  // "false" gets message 1. Any other value, such as "yes" or "TRUE" (the check is
                  // case-sensitive), gets message 2 with the value as its argument. Both errors
                  // sit at the attribute value.
                  if ("false".equals(validate)) {
                     err = new JtestError(getPosition(attr.getValue()), getErrorMessage(1));
                  } else {
                     err = new JtestError(getPosition(attr.getValue()), getErrorMessage(2, new Object[] {validate }));
                  }
               }
            }
         }
         return toJtestErrorArray(err);
      }

   }

}
