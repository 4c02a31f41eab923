/*
 * For each exception element, passes the element and its path attribute to getJtestErrors
 * inherited from AbstractStrutsRule, which decides what to report. build chains a document head
 * node, given StrutsConfigChecker, to an element node whose ForwardError does the element
 * filtering.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

public class PTE extends AbstractStrutsRule {
  public PTE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXMLNode, IXMLDocument> head_node) {
    Node<IXMLNode, IXMLDocument> forward = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.next(forward);
    head_node.setNodeChecker(new StrutsConfigChecker());
    forward.setErrorDisplay(new ForwardError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXMLNodeType.DOCUMENT};
  }

  private final class ForwardError implements IXMLErrorDisplay {
    public List<IJtestError> getErrors(List<IXMLNode> xmlNodes, Node<IXMLNode, IXMLDocument> node) {
      IXMLElement elem = (IXMLElement) xmlNodes.get(0);
      String name = elem.getName();
      // The match is case-insensitive, so Exception also qualifies; any other element yields null.
      if (!"exception".equalsIgnoreCase(name)) {
        return null;
      }
      // The attribute looked up is path despite the variable name; it is passed on as found, even
      // when null.
      IXMLAttribute nameAttr = elem.findAttributeWithValue("path");
      return getJtestErrors(elem, nameAttr);
    }
  }
}
