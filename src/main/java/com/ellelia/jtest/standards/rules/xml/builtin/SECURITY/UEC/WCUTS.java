/*
 * Flags a SOAP client configuration that adds a security timestamp without also signing it. build
 * links the document node to a client check, then a client extension check, then a
 * clientServiceConfig check. Two branches follow, one inbound and one outbound, and each has its
 * own checker and its own UnsignedTimestampError. That error display looks only at the children of
 * the element matched on its branch. It reports when an addTimestamp child exists but no integrity
 * child of the kind for that direction lists a timestamp message part.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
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
 * 
 * Ensure that a security "Timestamp" is signed when receiving or sending SOAP
 * messages.
 * 
 * 
 */
public class WCUTS extends LicensedXMLRule {

  private static final String _ADD_TIMESTAMP        = "addTimestamp";

  private static final String _REQUIRED_INTEGRITY   = "requiredIntegrity";

  private static final Object _INTEGRITY            = "integrity";

  public WCUTS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    Node ext = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node config = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node inbound = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node outbound = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

    head_node.setNodeChecker(new WebServicesClientChecker());
    head_node.next(ext);
    ext.setNodeChecker(CheckerFactory.createWsClientExtensionCheckerWithFalse());

    ext.next(config);
    config.setNodeChecker(new ConfigChecker());

    // Both branches are attached after config, so each is tried under the same clientServiceConfig
    // element.
    config.next(inbound);
    inbound.setNodeChecker(new InboundChecker());
    inbound.setErrorDisplay(new UnsignedTimestampError(true));

    config.next(outbound);
    outbound.setNodeChecker(new OutboundChecker());
    outbound.setErrorDisplay(new UnsignedTimestampError(false));
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  /**
   * Matches the "clientServiceConfig" element.
   * 
   */

  private static final class ConfigChecker implements IXMLNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXMLNode javaNode) {
      IXMLElement root = (IXMLElement) javaNode;
      IXMLName name = root.getTagName();
      if (name == null) {
        return ICheckerType.FALSE;
      }
      String localName = name.getLocalName();
      if ("clientServiceConfig".equals(localName)) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  /**
   * Matches the inbound "securityResponseConsumerServiceConfig" element.
   */
  private static final class InboundChecker implements IXMLNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXMLNode javaNode) {
      IXMLElement root = (IXMLElement) javaNode;
      IXMLName name = root.getTagName();
      if (name == null) {
        return ICheckerType.FALSE;
      }
      String localName = name.getLocalName();
      if ("securityResponseConsumerServiceConfig".equals(localName)) {
        return ICheckerType.TRUE;
      }
      // Unlike ConfigChecker, a non-matching element returns DONT_CARE here instead of FALSE.
      return ICheckerType.DONT_CARE;
    }
  }

  /**
   * Produces at most one error per matched element. The flag decides which child is searched for a
   * timestamp part: requiredIntegrity for inbound, integrity for outbound.
   */
  private class UnsignedTimestampError implements IXMLErrorDisplay {

    private final boolean _isInbound;

    public UnsignedTimestampError(boolean isInbound) {
      _isInbound = isInbound;
    }

    /**
     * Only direct children are scanned. Example: the outbound children addTimestamp and then
     * integrity holding messageParts keyword="timestamp" set both markers, the loop stops, and
     * nothing is reported. On the inbound branch the same integrity child is ignored, so the
     * addTimestamp is reported.
     */
    public final List<IJtestError> getErrors(List<IXMLNode> nodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      IXMLElement parent = (IXMLElement) node.getCurrentJavaNode();
      IXMLElement[] children = parent.getChildElements();
      IXMLElement addTimestamp = null;
      boolean findSignTimestamp = false;
      for (int i = 0; i < children.length; i++) {
        IXMLElement ce = children[i];
        IXMLName ename = ce.getTagName();
        if (ename != null) {
          String lname = ename.getLocalName();
          if (WCUTS._ADD_TIMESTAMP.equals(lname)) {
            addTimestamp = ce;
          } else if (_isInbound) {
            // The !findSignTimestamp guard keeps a positive result, so a later integrity element
            // without the keyword cannot clear it.
            if (WCUTS._REQUIRED_INTEGRITY.equals(lname) && !findSignTimestamp) {
              findSignTimestamp = hasMeesagePart(ce);
            }
          } else {
            if (WCUTS._INTEGRITY.equals(lname) && !findSignTimestamp) {
              findSignTimestamp = hasMeesagePart(ce);
            }
          }
          // Until both conditions hold, addTimestamp keeps the last matching child seen.
          if (addTimestamp != null && findSignTimestamp) {
            break;
          }
        }
      }
      JtestError err = null;
      // With no addTimestamp child nothing is reported, even if no integrity element exists. The
      // error is placed at the addTimestamp tag.
      if (null != addTimestamp && !findSignTimestamp) {
        err = new JtestError(getPosition(addTimestamp.getTagName()), getErrorMessage(1));
      }
      return toJtestErrorArray(err);
    }

    /**
     * Returns true when a direct messageParts child has a keyword attribute whose value name is
     * exactly timestamp, compared case-sensitively.
     */
    private boolean hasMeesagePart(IXMLElement element) {
      IXMLElement[] children = element.getChildElements();
      for (int i = 0; i < children.length; i++) {
        IXMLName ename = children[i].getTagName();
        if (ename != null) {
          String lname = ename.getLocalName();
          if ("messageParts".equals(lname)) {
            IXMLAttribute attr = children[i].getAttribute("keyword");
            if (attr != null && attr.getValue() != null && "timestamp".equals(attr.getValue().getName())) {
              return true;
            }
          }
        }
      }
      return (false);
    }

  }

}
