/*
 * Flags action or exception elements whose scope attribute is anything other than request or
 * session. build links a document head node, given StrutsConfigChecker, to an element node.
 * Because that node has no checker, its error display inspects the first matched element itself.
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
 * STRUTS: Invalid scope value
 */
public class RSS extends XMLRule {
  public RSS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXMLNode, IXMLDocument> head_node) {
    Node<IXMLNode, IXMLDocument> forward = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.next(forward);
    head_node.setNodeChecker(new StrutsConfigChecker());
    forward.setErrorDisplay(new ActionOrExeptionScopeError());
  }
  
  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXMLNodeType.DOCUMENT};
  }

  private final class ActionOrExeptionScopeError implements IXMLErrorDisplay {
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
      IXMLElement elem = (IXMLElement) xmlnodes.get(0);
      String name = elem.getName();
      // Both element names are matched case-insensitively.
      if (!"action".equalsIgnoreCase(name) && !"exception".equalsIgnoreCase(name)) {
        return null;
      }
      IXMLAttribute scopeAttr = elem.findAttributeWithValue("scope");
      // An element without a scope attribute is accepted.
      if (scopeAttr == null) {
        return null;
      }
      IXMLAttributeValue scopeValue = scopeAttr.getValue();
      String scopeStr = scopeValue.getName();
      // Matching ignores case, so "Session" passes, while "application" yields one error at the
      // value's position, with the value as the message argument.
      if (!"request".equalsIgnoreCase(scopeStr) && !"session".equalsIgnoreCase(scopeStr)) {
        JtestError err = new JtestError(getPosition(scopeValue), getErrorMessage(1, new Object[] { scopeStr }));
        return toJtestErrorArray(err);
      }
      return null;
    }
  }
}
