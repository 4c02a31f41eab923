/*
 * Flags role names used inside a web-app's security-constraint/auth-constraint elements that no
 * security-role of the same web-app declares. A WebXmlChecker sits on the document head node and a
 * single element node follows it. That node's MissingSecurityRoleError display first collects the
 * declared roles, then walks the constraints. It reports each unknown name at its text and passes
 * the name as the message argument.
 */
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SRCD extends LicensedXMLRule {
  public SRCD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXMLNode, IXMLDocument> headNode) {
    Node<IXMLNode, IXMLDocument> webAppNode = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, headNode.getFilePath());

    headNode.next(webAppNode);

    headNode.setNodeChecker(new WebXmlChecker());

    webAppNode.setErrorDisplay(new MissingSecurityRoleError());
  }

  protected int[] getHeadNodeTypes() {
    return new int[] {IXMLNodeType.DOCUMENT};
  }

  private final class MissingSecurityRoleError implements IXMLErrorDisplay {
    @SuppressWarnings("unchecked")
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
      IXMLElement elem = (IXMLElement) xmlnodes.get(0);
      String name = elem.getName();
      if (!"web-app".equalsIgnoreCase(name)) {
        return null;
      }

      // Declared roles are keyed by the raw text body without trimming; duplicate declarations
      // collapse to one entry, and role-name elements with no text are skipped.
      Set<String> definedRoles = new HashSet<String>();

      IXMLElement securityRoles[] = elem.getChildElements("security-role");
      for (int i = 0; i < securityRoles.length; i++) {
        IXMLElement securityRole = securityRoles[i];
        IXMLElement roleNames[] = securityRole.getChildElements("role-name");
        for (int j = 0; j < roleNames.length; j++) {
          IXMLElement roleName = roleNames[j];
          String roleNameStr = roleName.getTextBody();
          if (roleNameStr != null) {
            definedRoles.add(roleNameStr);
          }
        }
      }

      // One error is added per offending role-name occurrence, so a name used in two constraints
      // is reported twice.
      List<JtestError> errors = new ArrayList<JtestError>();

      IXMLElement securityConsts[] = elem.getChildElements("security-constraint");
      for (int i = 0; i < securityConsts.length; i++) {
        IXMLElement securityConst = securityConsts[i];
        IXMLElement authConstraints[] = securityConst.getChildElements("auth-constraint");
        for (int j = 0; j < authConstraints.length; j++) {
          IXMLElement authConstraint = authConstraints[j];
          IXMLElement roleNames[] = authConstraint.getChildElements("role-name");
          for (int k = 0; k < roleNames.length; k++) {
            IXMLElement roleName = roleNames[k];
            String roleStr = roleName.getTextBody();
            if (roleStr != null) {
              // Matching against the declared set is exact and untrimmed, while only the wildcard
              // test trims: with roles {admin}, the names admin, * and ' * ' pass, but manager is
              // reported with manager as its argument.
              if (!definedRoles.contains(roleStr) && !"*".equals(roleStr.trim())) {
                JtestError err =
                  new JtestError(SRCD.this.getPosition(roleName.getText()), SRCD.this.getErrorMessage(1,
                    new Object[] {roleStr}));
                errors.add(err);
              }
            }
          }
        }
      }

      // The collected list may be empty when every used role is declared or the web-app has no
      // constraints.
      return SRCD.toJtestErrorArray(errors);
    }
  }
}
