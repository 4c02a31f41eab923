/*
 * Reports servlet names that appear more than once in a web deployment descriptor. build puts
 * WebXmlChecker on the document head node and ServletNameError as its display. The display walks
 * each servlet element under web-app, keeps every servlet-name body in a set, and reports every
 * later repeat at that servlet-name's tag name.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SERVLET;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.builtin.common.WebXmlChecker;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Displays an error if an XML file with web application deployment descriptors contains multiple
 * servlets with the same servlet name.
 */
public class DSN extends XMLRule {

  private static final int[] HEAD_NODES = new int[] { IXMLNodeType.DOCUMENT };

  public DSN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXMLNode, IXMLDocument> head_node) {
    head_node.setNodeChecker(new WebXmlChecker());
    head_node.setErrorDisplay(new ServletNameError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  class ServletNameError implements IXMLErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      // The head node type is DOCUMENT, so the first node is the document.
      IXMLDocument doc = (IXMLDocument) xmlnodes.get(0);
      IXMLDocumentFragment df = doc.getBody();
      // A document without a body yields no errors.
      if (df == null) return Collections.emptyList();
      Set<String> names = new HashSet<>();
      List<IJtestError> errors = new ArrayList<>();
      // The path selects servlet elements that are direct children of web-app.
      IXMLElement[] servlets = df.getChildElements(new String[] { "web-app", "servlet" });
      for (int i = 0; i < servlets.length; i++) {
        IXMLElement servlet = servlets[i];
        IXMLElement[] servletNames = servlet.getChildElements("servlet-name");
        for (int j = 0; j < servletNames.length; j++) {
          IXMLElement servletName = servletNames[j];
          String name = servletName.getBody();
          // The first occurrence is accepted and each repeat is reported, so three servlets named
          // A give two errors. Names are compared as exact strings.
          if (names.contains(name)) {
            IXMLName n = servletName.getOpenTag().getTagName();
            errors.add(new JtestError(getPosition(n), getErrorMessage(1, new Object[] { name })));
          } else {
            names.add(name);
          }
        }
      }
      return errors;
    }
  }
}
