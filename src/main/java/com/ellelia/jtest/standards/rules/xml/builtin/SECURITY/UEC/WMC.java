/*
 * Reports server-side web-service security configuration elements whose confidentiality setting is
 * missing or does not cover the body content. build links the document node to an extension check,
 * then a server config check, then a final element node whose MissingConfidentialityError inspects
 * the element reached there. A request-consumer config must contain requiredConfidentiality and a
 * response-generator config must contain confidentiality. In both cases that element needs a
 * messageParts child with keyword bodycontent, and any other element name yields no error.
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
 * Ensure that the Confidentiality parameter is configured for WS
 * messages.
 * 
 * 
 */
public class WMC extends LicensedXMLRule {

  private static final String _REQUIRED_CONFIDENTIALITY     = "requiredConfidentiality";

  private static final String _CONFIDENTIALITY              = "confidentiality";

  public WMC(JtestRuleTemplate ruleTemplate) {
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
    bound.setErrorDisplay(new MissingConfidentialityError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  private final class MissingConfidentialityError implements IXMLErrorDisplay {

    public List<IJtestError> getErrors(List<IXMLNode> nodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      IXMLElement parent = (IXMLElement) node.getCurrentJavaNode();
      IXMLName name = parent.getTagName();
      if (name == null) {
        return toJtestErrorArray((IJtestError) null);
      }
      boolean isInbound = false;
      String ename = name.getLocalName();
      boolean match = false;
      // The inbound flag decides both the element name searched for and which message, 1 or 2, is
      // used when it is missing.
      if ("securityRequestConsumerServiceConfig".equals(ename)) {
        isInbound = true;
        match = true;
      } else if ("securityResponseGeneratorServiceConfig".equals(ename)) {
        match = true;
      }
      List<JtestError> errors = new ArrayList<JtestError>();
      if (match) {
        // Elements are gathered from the parent's start position and length in its document. The
        // search therefore spans the parent's whole extent, not just its direct children.
        List childs = XMLNodeUtil.findNodes(parent.getDocument(), parent.getStartPosition(),
            parent.getLength(), new int[] { IXMLNodeType.XML_ELEMENT });
        boolean foundConfidentiality = false;
        boolean foundMessagePart = false;
        for (Iterator iter = childs.iterator(); iter.hasNext();) {
          IXMLElement ce = (IXMLElement) iter.next();
          IXMLName cname = ce.getTagName();
          if (cname == null) {
            continue;
          }
          String name2 = cname.getLocalName();
          if (isInbound) {
            if (WMC._REQUIRED_CONFIDENTIALITY.equals(name2)) {
              foundConfidentiality = true;
              // Each later matching element overwrites foundMessagePart until one returns true and
              // breaks the loop. For example, a confidentiality element without bodycontent
              // followed by one with it gives no error.
              foundMessagePart = hasMeesagePart(ce);
            }
          } else {
            if (WMC._CONFIDENTIALITY.equals(name2)) {
              foundConfidentiality = true;
              foundMessagePart = hasMeesagePart(ce);
            }
          }
          if (foundMessagePart) {
            break;
          }
        }
        // There are three outcomes. A missing element gives message 1 or 2, an element without a
        // bodycontent part gives message 3, and otherwise there is no error. Each error is placed
        // at the parent tag.
        if (!foundConfidentiality) {
          errors.add(new JtestError(getPosition(parent.getTagName()), getErrorMessage(isInbound ? 1
              : 2)));
        } else if (!foundMessagePart) {
          errors.add(new JtestError(getPosition(parent.getTagName()),
              getErrorMessage(3)));
        }
      }
      return toJtestErrorArray(errors);
    }

    /**
     * Checks only direct messageParts children, and the keyword value name must be exactly
     * bodycontent, case-sensitive.
     */
    private boolean hasMeesagePart(IXMLElement element) {
      IXMLElement[] children = element.getChildElements();
      for (int i = 0; i < children.length; i++) {
        IXMLName ename = children[i].getTagName();
        if (ename != null) {
          String lname = ename.getLocalName();
          if ("messageParts".equals(lname)) {
            IXMLAttribute attr = children[i].getAttribute("keyword");
            if (attr != null && attr.getValue() != null && "bodycontent".equals(attr.getValue().getName())) {
              return true;
            }
          }
        }
      }
      return (false);
    }
  }
}
