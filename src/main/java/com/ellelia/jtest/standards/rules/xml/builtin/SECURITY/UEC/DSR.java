/*
 * Reports duplicate role names in a web.xml document. The head node uses WebXmlChecker, and the
 * next element node's error display acts only on web-app. For each role-name under a security-role
 * child, the error display keeps the names seen so far and reports each repeat at its text
 * position, with the name as the message argument.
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

/**
 * A Rule that detects duplicate role names in &lt;security-role&gt; tags in web.xml (DSR).
 * <BR>
 * It makes declaring security roles with single mapping mandatory.
 */
public class DSR extends LicensedXMLRule {
   public DSR(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(final Node<IXMLNode, IXMLDocument> head_node) {
      // A single element node follows the document; its error display does all the work by reading
      // children directly, not through further chain nodes.
      final Node<IXMLNode, IXMLDocument> webAppNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      head_node.next(webAppNode);

      head_node.setNodeChecker(new WebXmlChecker());
      webAppNode.setErrorDisplay(new DuplicateSecurityRoleError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] { IXMLNodeType.DOCUMENT };
   }

   private final class DuplicateSecurityRoleError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) {
         final IXMLElement elem = (IXMLElement) xmlnodes.get(0);

         final String name = elem.getName();

         // Every other element reaching this display is ignored, so roles are collected only
         // across one web-app element.
         if (!"web-app".equalsIgnoreCase(name)) { // NON-NLS-1$
            return null;
         }
         final List<JtestError> errors = new ArrayList<JtestError>();
         // The set spans all security-role elements in the web-app, so a name repeated in two
         // separate security-role blocks is reported too.
         final Set<String> roleNameSet = new HashSet<String>();

         final IXMLElement[] securityRoles = elem.getChildElements("security-role");
         for (int i = 0; i < securityRoles.length; i++) {
            final IXMLElement securityRole = securityRoles[i];
            final IXMLElement[] roleNames = securityRole.getChildElements("role-name");
            for (int j = 0; j < roleNames.length; j++) {
               final IXMLElement roleName = roleNames[j];
               final String text = roleName.getTextBody();

               // Matching is exact and case-sensitive. For example, the names admin, user, admin
               // give one error at the third, while Admin and admin give none. The first
               // occurrence is never reported.
               if (roleNameSet.contains(text)) {

                  final JtestError err = new JtestError(getPosition(roleName.getText()), getErrorMessage(1, new Object[] { text }));
                  errors.add(err);
               }
               else {
                  roleNameSet.add(text);
               }
            }
         }

         // The list is built even when empty; converting it here gives one return path for zero or
         // more errors.
         return toJtestErrorArray(errors);
      }
   }
}
