/*
 * Reports an Axis configuration that turns REST support back on. build chains three nodes: the
 * document head gated by AxisChecker, then an element accepted by ConfigNodeChecker, then an
 * element whose error display is DisableRESTError. The checkers and display are attached before
 * the nodes are linked with next. An error is produced only for a parameter element named
 * disableREST whose text body is "false".
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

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
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.List;

/**
 * <p>
 * Web resources are not protected.<br>
 * If Rest support is enabled in a web service an REST error is reported.<br>
 * There are not any parameters for this rule.
 * </p>
 */
public class REST extends LicensedXMLRule {
  public REST(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  
  @Override
  protected void build(Node head_node) {
    // Both nodes take the head's file path, so errors point into the same file.
    Node axisConfigNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node disableRESTNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

    head_node.setNodeChecker(new AxisChecker());
    axisConfigNode.setNodeChecker(new ConfigNodeChecker());

    disableRESTNode.setErrorDisplay(new DisableRESTError());

    head_node.next(axisConfigNode);
    axisConfigNode.next(disableRESTNode);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  /**
   * Only an element named axisconfig, in any letter case, passes. Every other element gets FALSE.
   */
  private static final class ConfigNodeChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node node, IXMLNode xmlnode) {
      IXMLElement elem = (IXMLElement)xmlnode;
      if ("axisconfig".equalsIgnoreCase(elem.getName())) {
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }

  /**
   * Each filter returns null, meaning no error: the element is not a parameter, it has no name
   * attribute, or the name is not disableREST.
   */
  private final class DisableRESTError implements IXMLErrorDisplay {
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      IXMLElement disableRESTNode = (IXMLElement)xmlnodes.get(0);
  
      final String name = disableRESTNode.getName();
      if (!"parameter".equalsIgnoreCase(name)) {
        return null;
      }
  
      final IXMLAttribute nameAttr = disableRESTNode.getAttribute("name");
      if (nameAttr == null) {
        return null;
      }
  
      // The attribute's value is read through getName() on the value object.
      final String nameAttrStr = nameAttr.getValue().getName();
      if (!"disableREST".equalsIgnoreCase(nameAttrStr)) {
        return null;
      }
  
      final String text = disableRESTNode.getTextBody();
      // No trimming is done, so a body such as " false " does not match. A null body never matches
      // either, because equalsIgnoreCase(null) is false.
      if ("false".equalsIgnoreCase(text)) {
        final IXMLNode firstChild = disableRESTNode.getFirstChild();
        // The error is anchored on the element's first child. An element with no child produces no
        // error even when the text matches.
        if (firstChild != null) {
          final JtestError err = new JtestError(getPosition(firstChild), getErrorMessage(1));
          return toJtestErrorArray(err);
        }
      }
  
      return null;
    }
  }
}
