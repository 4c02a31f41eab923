/*
 * Reports a session id length configured below a minimum. The checker is offered XML elements. It
 * measures only a property element whose parent is session-properties and whose grandparent is
 * session-config, with a name attribute of idLengthBytes and an integer value attribute. A
 * positive length below the minimum read in build adds one error at the element's open tag, stored
 * under ERRORS for DefaultXmlErrorDisplay.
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
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports an idLengthBytes property in session-config/session-properties
 * that is shorter than the configured minimum session id length.
 */
public class SLID extends LicensedXMLParameterizedRule {
  
  final private class SLIDChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node<IXMLNode, IXMLDocument> node, IXMLNode xmlNode) throws Exception {
      IXMLElement xmlElement = (IXMLElement)xmlNode;

      IXMLNode firstParent = xmlElement.getParent();

      List<JtestError> errors = new ArrayList<JtestError>();

      // The instanceof checks also reject null parents and non-element parents such as the
      // document, so top-level elements are never measured.
      if (firstParent instanceof IXMLElement) {

        String firstParentName = ((IXMLElement)firstParent).getName();

        IXMLNode secondParent = firstParent.getParent();

        if (secondParent instanceof IXMLElement) {

          String secondParentName = ((IXMLElement)secondParent).getName();

          // Both parent names are compared case-sensitively.
          if ("session-properties".equals(firstParentName)
              && "session-config".equals(secondParentName))
          {
            int iSessionLength = getSessionLength(xmlElement);

            // getSessionLength returns -1 for anything it cannot use, so only positive values are
            // compared. For example, value="8" with the default minimum 16 gives an error whose
            // argument is "16", while value="0" gives none.
            if (iSessionLength > 0 && iSessionLength < _minimumSessionLength)
              errors.add(new JtestError(getPosition(xmlElement.getOpenTag()),
                  getErrorMessage(1,
                      new Object[]{Integer.toString(_minimumSessionLength)})));
          }
        }
      }

      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Returns the integer in the value attribute of an idLengthBytes property, or -1 when the
     * element is not a property, an attribute or its value is missing, or the name differs.
     */
    private int getSessionLength(IXMLElement property) {
      if ("property".equals(property.getName())) {
        IXMLAttribute nameAttribute = property.getAttribute("name");
        IXMLAttribute valueAttribute = property.getAttribute("value");

        if (nameAttribute != null && valueAttribute != null) {
          IXMLAttributeValue nameAttrValue = nameAttribute.getValue();

          if (nameAttrValue != null 
              && "idLengthBytes".equals(nameAttrValue.getName())) {

            IXMLAttributeValue valueAttrValue = valueAttribute.getValue();

            if (valueAttrValue != null) {
              try {
                // parseInt does not trim, so " 8" throws NumberFormatException and is treated as
                // -1.
                return Integer.parseInt(valueAttrValue.getName());
              }
              catch(NumberFormatException e) {
                return -1;
              }
            }
          }
        }
      }

      return -1;
    }
  }

  public SLID(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  public static final String MINIMUM_LENGTH_HEADER = "MINIMUM_LENGTH_HEADER";
  public static final int MINIMUM_LENGTH_DEFAULT = 16;

  private int _minimumSessionLength = MINIMUM_LENGTH_DEFAULT;

  @Override
  protected void build(Node<IXMLNode, IXMLDocument> headNode) {
    // The stored value replaces the default of 16 on every build.
    _minimumSessionLength = getIntStoreValue(MINIMUM_LENGTH_HEADER);

    headNode.setNodeChecker(new SLIDChecker());
    headNode.setErrorDisplay(new DefaultXmlErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // The head is an element node type, so SLIDChecker's cast to IXMLElement holds for the nodes
    // it receives.
    return new int[]{IXMLNodeType.XML_ELEMENT};
  }
  
}
