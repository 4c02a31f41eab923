package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.builtin.common.WebXmlChecker;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

/**
 * <p>
 * Checks that access to JSP resources is restricted by user role.<br>
 * An RAJ error is reported if no security constraint covers "*.jsp", or if the constraint
 * covering "*.jsp" allows any role ("*") or has no auth-constraint.<br>
 * There are not any parameters for this rule.
 * </p>
 */
public class RAJ extends LicensedXMLRule {
  public RAJ(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  
  @Override
  protected void build(Node head_node) {
    final Node webAppNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.next(webAppNode);

    head_node.setNodeChecker(new WebXmlChecker());
    webAppNode.setErrorDisplay(new ExcessiveAccessError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  /**
   * Reports at most once per web-app. The error goes on a "*" role-name in the first
   * security-constraint covering "*.jsp" (or on that constraint's tag name when it has no
   * auth-constraint), or on the web-app open tag when no constraint covers "*.jsp".
   */
  private final class ExcessiveAccessError implements IXMLErrorDisplay {
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
      IXMLElement elem = (IXMLElement)xmlnodes.get(0);
      String name = elem.getName();
      // Any other root element yields no error.
      if (!"web-app".equalsIgnoreCase(name)) {
        return null;
      }
  
      IXMLElement[] securityConsts = elem.getChildElements("security-constraint");
  
      for (int i = 0; i < securityConsts.length; i++) { 
        final IXMLElement securityConst = securityConsts[i];
        final IXMLElement[] webResourceCollections = securityConst.getChildElements("web-resource-collection");
        boolean isJsp = false;
        for (int j = 0; j < webResourceCollections.length; j++) {
          final IXMLElement webResourceCollection = webResourceCollections[j];
          IXMLElement[] urlPatterns = webResourceCollection.getChildElements("url-pattern");
          for (int k = 0; k < urlPatterns.length; k++) {
            final IXMLElement urlPattern = urlPatterns[k];
            final String text = urlPattern.getTextBody();
            if (text != null && "*.jsp".equals(text.trim())) {
              isJsp = true;
              break;
            }
          }
        }
  
        if (!isJsp) {
          continue;
        }
  
        final IXMLElement[] authConsts = securityConst.getChildElements("auth-constraint");
        // No auth-constraint leaves the pages open to everyone and is reported; an auth-constraint
        // with no role-names denies all access and produces no error.
        if (authConsts.length == 0) {
          final JtestError err = new JtestError(getPosition(securityConst.getTagName()), getErrorMessage(2));
          return toJtestErrorArray(err);
        }
        for (int j = 0; j < authConsts.length; j++) {
          final IXMLElement authConst = authConsts[j];
          final IXMLElement[] roleNames = authConst.getChildElements("role-name");
          for (int k = 0; k < roleNames.length; k++) {
            final IXMLElement roleName = roleNames[k];
            final String text = roleName.getTextBody();
            if (text != null) {
              if ("*".equals(text.trim())) {
                final JtestError err = new JtestError(getPosition(roleName.getText()), getErrorMessage(2));
                return toJtestErrorArray(err);
              }
            }
          }
        }
  
        // Only the first constraint covering "*.jsp" is examined; later constraints are never
        // reached.
        return null;
      }
  
      // Also reached when the web-app has no security-constraint elements at all.
      final JtestError err = new JtestError(getPosition(elem.getOpenTag().getTagName()), getErrorMessage(1));
      return toJtestErrorArray(err);
    }

  }
}
