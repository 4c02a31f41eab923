/*
 * Reports a file named web.xml whose web-app element has no schemaLocation attribute and whose
 * document has no document type declaration. build sets only the error display, with no node
 * checker. The display walks the document type and element nodes returned by
 * XMLNodeUtil.findNodes. It stops with no result at any document type node or at a web-app
 * carrying schemaLocation. Otherwise it reports one error at the tag name of the last web-app
 * seen.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SERVLET;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeKey;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

/**
 * Displays an error if an XML file with web application descriptors (web.xml) has no schemaLocation attribute
 * in its &lt;web-app&gt; element.
 * <p>
 * The following construction is detected as erroneous:
 * 
 * <pre>
 * &lt;web-app xmlns=" http://java.sun.com/xml/ns/javaee"
 *      xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
 *      id="WebApp_ID" version="2.5"&gt;
 * &lt;/web-app&gt;;
 * </pre>
 */
public class SDTD extends XMLRule {

  public SDTD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setErrorDisplay(new WebXMLError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  private final class WebXMLError implements IXMLErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
      IXMLDocument doc = (IXMLDocument) xmlnodes.get(0);
      String name = doc.getFileName();
      // The file name is compared case-insensitively, so "WEB.XML" is checked too; any other file
      // yields null.
      if (!"web.xml".equalsIgnoreCase(name)) return null;
      IXMLName errNode = null;
      List nodes = XMLNodeUtil.findNodes(doc, new int[] { IXMLNodeType.DOCUMENT_TYPE, IXMLNodeType.XML_ELEMENT });
      for (int i = 0; i < nodes.size(); i++) {
        IXMLNode currNode = (IXMLNode) nodes.get(i);
        // Any document type node in the list suppresses the error, even one found after web-app,
        // because the error is only produced after the loop ends.
        if (currNode.getNodeType() == IXMLNodeType.DOCUMENT_TYPE) return null;
        if (currNode.getNodeType() == IXMLNodeType.XML_ELEMENT) {
          IXMLElement elem = (IXMLElement) currNode;
          String elemName = elem.getName();
          if ("web-app".equalsIgnoreCase(elemName)) {
            IXMLAttribute[] attrs = elem.getAttributes();
            for (int j = 0; j < attrs.length; j++) {
              IXMLAttributeKey attrKey = attrs[j].getKey();
              String nameWithoutNamespace = attrKey.getNameWithoutNamespace();
              // The namespace is ignored and case does not matter, so "xsi:schemaLocation" and
              // "schemalocation" both satisfy the rule and end the check at once.
              if (nameWithoutNamespace != null && "schemaLocation".equalsIgnoreCase(nameWithoutNamespace)) return null;
            }
            // Only the last web-app lacking schemaLocation is kept; a later web-app that has one
            // returns null before this point is used.
            errNode = elem.getTagName();
          }
        }
      }
      // At most one error is produced, located at the remembered tag name.
      if (errNode != null) {
        JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1));
        return toJtestErrorArray(err);
      }
      return null;
    }

  }
}
