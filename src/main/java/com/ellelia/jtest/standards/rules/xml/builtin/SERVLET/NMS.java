/*
 * Counts servlet-mapping entries per servlet name and reports every mapping of a name whose count
 * exceeds the MAX_MAPPINGS store value. build links an XML_ELEMENT node after the document head
 * node, putting WebXmlChecker on the head and ExcessiveMappingsError on the element node. The
 * display acts only when it receives a web-app element. It groups mapping name bodies by their
 * text and emits one error per mapping in each over-limit group.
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
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.builtin.common.WebXmlChecker;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Displays an error if an XML file with web application deployment descriptors contains more
 * servlet mappings with the same servlet name than the configured maximum.
 * Every mapping of such a servlet is reported.
 */
public class NMS extends AbstractXMLParameterizedRule {
  public static final String MAX_MAPPINGS = "MAX_MAPPINGS";
  public static final String MAX_MAPPINGS_DEFAULT = "1";

  public NMS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXMLNode, IXMLDocument> head_node) {
    // The error display is attached to this chained element node rather than to the document node.
    Node<IXMLNode, IXMLDocument> webAppNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.next(webAppNode);
    head_node.setNodeChecker(new WebXmlChecker());
    webAppNode.setErrorDisplay(new ExcessiveMappingsError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  private final class ExcessiveMappingsError implements IXMLErrorDisplay {
    private final int _intMaxMappingsObj;

    private ExcessiveMappingsError() {
      // The limit is read once, when build creates this display.
      _intMaxMappingsObj = getIntStoreValue(MAX_MAPPINGS);
    }

    @Override
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
      IXMLElement elem = (IXMLElement) xmlnodes.get(0);
      String name = elem.getName();
      // Elements other than web-app, compared case-insensitively, produce no result.
      if (!"web-app".equalsIgnoreCase(name)) return null;
      List<JtestError> errors = new ArrayList<>();
      Map<String, List<ITextBody>> servletMappings = getServletMappings(elem);
      Set<Map.Entry<String, List<ITextBody>>> entrySet = servletMappings.entrySet();
      Iterator<Map.Entry<String, List<ITextBody>>> iter = entrySet.iterator();
      while (iter.hasNext()) {
        Map.Entry<String, List<ITextBody>> entry = iter.next();
        List<ITextBody> mappings = entry.getValue();
        int count = mappings.size();
        // The comparison is strictly greater: with a limit of 1, two mappings of A give count 2,
        // and both are reported with "2" and "1" in the message.
        if (count > _intMaxMappingsObj) {
          String servletName = entry.getKey();
          for (int i = 0; i < mappings.size(); i++) {
            ITextBody textBody = mappings.get(i);
            JtestError err = new JtestError(getPosition(textBody), getErrorMessage(1, new Object[] { servletName, String.valueOf(count), String.valueOf(_intMaxMappingsObj) }));
            errors.add(err);
          }
        }
      }
      return toJtestErrorArray(errors);
    }

    private Map<String, List<ITextBody>> getServletMappings(IXMLElement webAppElem) {
      Map<String, List<ITextBody>> mappings = new HashMap<>();
      // Scans all elements found within the web-app element's start position and length.
      List<IXMLElement> elems = (List<IXMLElement>)XMLNodeUtil.findNodes(webAppElem.getDocument(), webAppElem.getStartPosition(), webAppElem.getLength(), new int[] { IXMLNodeType.XML_ELEMENT });
      for (IXMLElement elem : elems) {
        String name = elem.getName();
        if ("servlet-mapping".equalsIgnoreCase(name)) {
          // Mappings for which ServletUtil returns no name body are not counted.
          ITextBody textBody = ServletUtil.getIndividualServletName(elem);
          if (textBody != null) {
            // Mappings are grouped by the exact text of the name body, so names differing only in
            // case form separate groups.
            String mappingName = textBody.toString();
            List<ITextBody> mappingList = mappings.get(mappingName);
            if (mappingList != null) {
              mappingList.add(textBody);
            } else {
              mappingList = new ArrayList<>();
              mappingList.add(textBody);
              mappings.put(mappingName, mappingList);
            }
          }
        }
      }
      return mappings;
    }

  }
}
