/*
 * Reports each servlet whose name is used by no servlet-mapping element. build links an
 * XML_ELEMENT node after the document head node, with WebXmlChecker on the head and
 * MissingMappingError on the element node, and the display acts only on a web-app element. It
 * scans the elements in the web-app range twice. The first pass maps each servlet name to its name
 * body, and the second collects the names used by mappings. Each servlet name missing from the
 * mapping set is reported at its name body.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SERVLET;

import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.builtin.common.WebXmlChecker;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Displays an error if an XML file with web application deployment descriptors has a
 * servlet-name tag for a servlet without a corresponding servlet-mapping tag.
 * <p>
 * The following configuration is detected as erroneous:
 * 
 * <pre>
 * &lt;web-app&gt;
 *    &lt;servlet&gt;
 *       &lt;servlet-name&gt;MyServlet&lt;/servlet-name&gt;
 *       &lt;servlet-class&gt;com.example.servlets.MyServlet1&lt;/servlet-class&gt;
 *    &lt;/servlet&gt;
 *    &lt;servlet&gt;
 *       &lt;servlet-name&gt;SomeOtherServlet&lt;/servlet-name&gt;
 *       &lt;servlet-class&gt;com.example.servlets.SomeOtherServlet2&lt;/servlet-class&gt;
 *    &lt;/servlet&gt;
 *    &lt;servlet-mapping&gt;
 *       &lt;servlet-name&gt;MyServlet&lt;/servlet-name&gt;
 *       &lt;url-pattern&gt;/my-servlet1&lt;/url-pattern&gt;
 *    &lt;/servlet-mapping&gt;
 * &lt;/web-app&gt;
 * </pre>
 */
public class SCM extends XMLRule {

  public SCM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXMLNode, IXMLDocument> head_node) {
    Node<IXMLNode, IXMLDocument> webAppNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.next(webAppNode);
    head_node.setNodeChecker(new WebXmlChecker());
    webAppNode.setErrorDisplay(new MissingMappingError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  private final class MissingMappingError implements IXMLErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
      IXMLElement elem = (IXMLElement) xmlnodes.get(0);
      String name = elem.getName();
      // Elements other than web-app produce no result.
      if (!"web-app".equalsIgnoreCase(name)) return null;
      List<JtestError> errors = new ArrayList<>();
      Map<String, ITextBody> servletNames = getServletNames(elem);
      Set<String> servletMappings = getServletMappings(elem);
      Set<Map.Entry<String, ITextBody>> entrySet = servletNames.entrySet();
      Iterator<Map.Entry<String, ITextBody>> iter = entrySet.iterator();
      while (iter.hasNext()) {
        Map.Entry<String, ITextBody> entry = iter.next();
        String key = entry.getKey();
        // Membership is an exact, case-sensitive string match on the name text.
        if (!servletMappings.contains(key)) {
          ITextBody textBody = entry.getValue();
          // Message index 1 receives the unmapped servlet name.
          JtestError err = new JtestError(getPosition(textBody), getErrorMessage(1, new Object[] { key }));
          errors.add(err);
        }
      }
      return toJtestErrorArray(errors);
    }

    /**
     * Mappings for which ServletUtil returns no name body add nothing, so they cannot satisfy a
     * servlet.
     */
    private Set<String> getServletMappings(IXMLElement webAppElem) {
      Set<String> names = new HashSet<>();
      List<IXMLElement> elems = (List<IXMLElement>)XMLNodeUtil.findNodes(webAppElem.getDocument(), webAppElem.getStartPosition(), webAppElem.getLength(), new int[] { IXMLNodeType.XML_ELEMENT });
      for (IXMLElement elem : elems) {
        String name = elem.getName();
        if ("servlet-mapping".equalsIgnoreCase(name)) {
          ITextBody textBody = ServletUtil.getIndividualServletName(elem);
          if (textBody != null) names.add(textBody.toString());
        }
      }
      return names;
    }

    /**
     * When two servlets share a name, the later body replaces the earlier one, so that name gets
     * at most one error, placed at its last occurrence.
     */
    private Map<String, ITextBody> getServletNames(IXMLElement webAppElem) {
      Map<String, ITextBody> names = new HashMap<>();
      List<IXMLElement> elems = (List<IXMLElement>)XMLNodeUtil.findNodes(webAppElem.getDocument(), webAppElem.getStartPosition(), webAppElem.getLength(), new int[] { IXMLNodeType.XML_ELEMENT });
      for (IXMLElement elem : elems) {
        String name = elem.getName();
        // Only elements named servlet are read here; servlet-mapping elements are handled in
        // getServletMappings.
        if ("servlet".equalsIgnoreCase(name)) {
          ITextBody textBody = ServletUtil.getIndividualServletName(elem);
          if (textBody != null) {
            String servletNameStr = textBody.toString();
            names.put(servletNameStr, textBody);
          }
        }
      }
      return names;
    }
  }
}
