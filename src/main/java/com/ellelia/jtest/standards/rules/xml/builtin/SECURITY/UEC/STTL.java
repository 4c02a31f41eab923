/*
 * Checks each web-app element for a usable session timeout, adding one error for each of three
 * cases: a web-app without session-config, a session-config without session-timeout, and a
 * session-timeout whose text is missing, empty or, once trimmed, starts with a minus sign.
 * STTLChecker runs directly on the element head node, which also carries a DefaultXmlErrorDisplay.
 * When it finds problems it stores the list on the node under ERRORS and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.List;

public class STTL extends LicensedXMLParameterizedRule {

  private static final String WEB_APP = "web-app";
  private static final String SESSION_CONFIG = "session-config";
  private static final String SESSION_TIMEOUT = "session-timeout";

  // Node Checker

  private final class STTLChecker implements IXMLNodeChecker {
    @Override
    public CheckType.CType check(Node<IXMLNode, IXMLDocument> node, IXMLNode xmlNode) throws Exception {
      IXMLElement xmlWebApp = (IXMLElement) xmlNode;
      List<JtestError> errors = new ArrayList<JtestError>();
      // filter out non web-app elements
      if (!WEB_APP.equalsIgnoreCase(xmlWebApp.getName())) {
        // FALSE, not DONT_CARE, is returned for any element other than web-app, and the name is
        // compared case-insensitively.
        return ICheckerType.FALSE;
      }

      IXMLElement[] xmlSessionConfigs = xmlWebApp.getChildElements(SESSION_CONFIG);

      // no session-config at all
      if (xmlSessionConfigs.length == 0) {
        // With no session-config the later checks are skipped, so this is the only error such a
        // web-app gets, placed at its open tag.
        errors.add(new JtestError(getPosition(xmlWebApp.getOpenTag()), getErrorMessage(1)));
      } else {
        // report session-configs that contain no session timeout
        for (IXMLElement xmlSessionConfig : xmlSessionConfigs) {
          IXMLElement[] xmlSessionTimeouts = xmlSessionConfig.getChildElements(SESSION_TIMEOUT);

          if (xmlSessionTimeouts.length == 0) {
            errors.add(new JtestError(getPosition(xmlSessionConfig.getOpenTag()), getErrorMessage(2)));
          } else {
            // check and gather that the sessions have correct timeout values
            for (IXMLElement xmlSessionTimeout : xmlSessionTimeouts) {
              String timeout = xmlSessionTimeout.getTextBody();
              // Null or zero-length text gets message 3, the same message as a negative value.
              if (timeout == null || timeout.length() == 0) {
                errors.add(new JtestError(getPosition(xmlSessionTimeout.getOpenTag()), getErrorMessage(3)));
              } else {
                timeout = timeout.trim();
                // Only the sign is examined, not whether the text is a number: -1 is reported,
                // while 0, 30, abc and whitespace-only text (which trims to empty) pass.
                if (timeout.startsWith("-")) { // check if less than a 0 value
                  errors.add(new JtestError(getPosition(xmlSessionTimeout.getOpenTag()), getErrorMessage(3)));
                }
              }
            }
          }
        }
      }

      // Every problem in one web-app is gathered before returning, so two bad timeouts yield one
      // TRUE with a two-item list.
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }

  public STTL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXMLNode, IXMLDocument> headNode) {
    headNode.setNodeChecker(new STTLChecker());
    headNode.setErrorDisplay(new DefaultXmlErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return new int[] {IXMLNodeType.XML_ELEMENT};
  }
}
