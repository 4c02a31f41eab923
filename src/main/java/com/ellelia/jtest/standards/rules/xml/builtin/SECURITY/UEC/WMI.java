/*
 * Reports server-side web-service security configuration elements whose integrity setting is
 * missing or does not name the message body. The node chain matches WMC's: document, extension
 * check, server config check, then a final node whose MissingIntegrityError examines the matched
 * element. A request-consumer config must hold requiredIntegrity and a response-generator config
 * must hold integrity. The one found needs a messageParts child whose keyword is body, and other
 * element names are left alone.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Ensure that the Integrity parameter is configured for WS messages.
 * 
 * 
 */
public class WMI extends LicensedXMLRule {

  public WMI(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    Node ext = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node config = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node bound = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

    head_node.setNodeChecker(new WebServicesChecker());
    head_node.next(ext);
    ext.setNodeChecker(CheckerFactory.createWsExtensionCheckerWithFalse());

    ext.next(config);
    config.setNodeChecker(CheckerFactory.createServerServiceConfigCheckerWithDontCare());

    config.next(bound);
    bound.setErrorDisplay(new MissingIntegrityError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  private final class MissingIntegrityError implements IXMLErrorDisplay {

    public List<IJtestError> getErrors(List<IXMLNode> nodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      IXMLElement parent = (IXMLElement) node.getCurrentJavaNode();
      IXMLName xmlname = parent.getTagName();
      if (xmlname == null) {
        return toJtestErrorArray((IJtestError) null);
      }
      String ename = xmlname.getLocalName();
      boolean isInbound = false;
      boolean match = false;
      // Only these two local names are handled; any other element returns an empty list of errors.
      if ("securityRequestConsumerServiceConfig".equals(ename)) {
        isInbound = true;
        match = true;
      } else if ("securityResponseGeneratorServiceConfig".equals(ename)) {
        match = true;
      }
      List<JtestError> errors = new ArrayList<JtestError>();
      if (match) {
        // The search covers the parent's whole span in its document, so nested integrity elements
        // are also found.
        List childs = XMLNodeUtil.findNodes(parent.getDocument(), parent.getStartPosition(),
            parent.getLength(), new int[] { IXMLNodeType.XML_ELEMENT });
        boolean foundIntegrity = false;
        boolean foundMessagePart = false;
        for (Iterator iter = childs.iterator(); iter.hasNext();) {
          IXMLElement ce = (IXMLElement) iter.next();
          IXMLName name2 = ce.getTagName();
          if (name2 == null) {
            continue;
          }
          String name = name2.getLocalName();
          if (isInbound) {
            if ("requiredIntegrity".equals(name)) {
              foundIntegrity = true;
              // A later integrity element overwrites the result unless an earlier one already
              // returned true and ended the loop.
              foundMessagePart = hasMeesagePart(ce);
            }
          } else {
            if ("integrity".equals(name)) {
              foundIntegrity = true;
              foundMessagePart = hasMeesagePart(ce);
            }
          }
          if (foundMessagePart) {
            break;
          }
        }
        // Message 1 means inbound requiredIntegrity is missing, message 2 means outbound integrity
        // is missing, and message 3 means the element exists without a body part.
        if (!foundIntegrity) {
          errors.add(new JtestError(getPosition(parent.getTagName()),
              getErrorMessage(isInbound ? 1 : 2)));
        } else if (!foundMessagePart) {
          errors.add(new JtestError(getPosition(parent.getTagName()),
              getErrorMessage(3)));
        }
      }
      return toJtestErrorArray(errors);
    }

    /**
     * Requires the keyword value name to be exactly body. For example, keyword="bodycontent" or
     * "timestamp" does not satisfy this rule.
     */
    private boolean hasMeesagePart(IXMLElement element) {
      IXMLElement[] children = element.getChildElements();
      for (int i = 0; i < children.length; i++) {
        IXMLName ename = children[i].getTagName();
        if (ename != null) {
          String lname = ename.getLocalName();
          if ("messageParts".equals(lname)) {
            IXMLAttribute attr = children[i].getAttribute("keyword");
            if (attr != null && attr.getValue() != null && "body".equals(attr.getValue().getName())) {
              return true;
            }
          }
        }
      }
      return (false);
    }
  }

}
