/*
 * Flags each action or forward element whose path attribute value is empty or does not start with
 * '/'. build chains a document-level head node, which is given StrutsConfigChecker, to an element
 * node that has no checker of its own. Because of that, PathError must filter elements by name
 * itself before checkPath examines the path value.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

/**
 * STRUTS: Path should begin with '/'
 */
public class PFS extends XMLRule {
  public PFS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXMLNode, IXMLDocument> head_node) {
    // The element node reuses the head node's file path, so any errors it reports point into the
    // same document.
    Node<IXMLNode, IXMLDocument> pathNode = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.next(pathNode);
    head_node.setNodeChecker(new StrutsConfigChecker());
    pathNode.setErrorDisplay(new PathError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXMLNodeType.DOCUMENT};
  }

  private final class PathError implements IXMLErrorDisplay {
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      // Only the first node in the list is examined, and the cast relies on the node being created
      // with type XML_ELEMENT.
      IXMLElement elem = (IXMLElement) xmlnodes.get(0);
      String name = elem.getName();
      // Names are compared case-sensitively here, so an element named Action is ignored.
      if (!"action".equals(name) && !"forward".equals(name)) {
        return null;
      }
      IXMLAttribute attr = elem.findAttributeWithValue("path");
      JtestError error = checkPath(attr);
      if (error != null) {
        return toJtestErrorArray(error);
      }
      return null;
    }

    /**
     * Returns null when the attribute, its value or its text is missing. For example, "/login"
     * passes, while "login" or "" yields an error that carries the path text as its message
     * argument.
     */
    private JtestError checkPath(IXMLAttribute attr) {
      if (attr == null) {
        return null;
      }
      IXMLAttributeValue attrValue = attr.getValue();
      if (attrValue != null) {
        String path = attrValue.getName();
        if (path == null) {
          return null;
        }
        // The length test runs first so charAt(0) is never called on an empty string.
        if (path.length() == 0 || path.charAt(0) != '/') {
          return new JtestError(getPosition(attrValue), getErrorMessage(1, new Object[] {path}));
        }
      }
      return null;
    }
  }
}
