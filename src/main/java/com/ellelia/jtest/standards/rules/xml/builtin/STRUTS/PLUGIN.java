/*
 * Reports each configured plug-in class name that no plug-in element of struts-config.xml
 * declares. build loads the semicolon-separated PLUGIN_LIST store value into _list and chains a
 * document node to an element node. DocumentChecker lets only struts-config.xml through, and only
 * when _list is non-empty. PluginChecker appends each plug-in className to a list kept on the node
 * under PLUGINS_KEY. PluginError then compares _list against that collected list. cleanup empties
 * _list, so checks depend on build having run first.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.List;

public class PLUGIN extends AbstractXMLParameterizedRule {
  /**
   * Key under which PluginChecker stores collected class names on the Node and from which
   * PluginError reads them back.
   */
  private static final String PLUGINS_KEY = "PLUGINS_KEY";
  /**
   * Delimiter handed to ListModel in build when the PLUGIN_LIST store value is split into names.
   */
  public static final String SEPARATOR = ";";
  public static final String PLUGIN_LIST = "PLUGIN_LIST";
  public static final String DEFAULT_LIST = "org.apache.struts.validator.ValidatorPlugIn";
  
  private static final class PluginChecker implements IXMLNodeChecker {
    /**
     * Returns TRUE only after recording a className from a plug-in element. Every other element
     * gets DONT_CARE rather than FALSE.
     */
    public CheckType.CType check(Node node, IXMLNode javanode) {
      IXMLElement element = (IXMLElement) javanode;
      if ("plug-in".equals(element.getName())) {
        IXMLAttribute attr = element.findAttributeWithValue("className");
        if (attr != null) {
          IXMLAttributeValue value = attr.getValue();
          if (value != null) {
            @SuppressWarnings("unchecked")
            List<String> plugins = (List<String>) node.getAttribute(PLUGINS_KEY);
            // The list is created on the first plug-in seen and then reused, so later plug-ins
            // append to it and repeated names are kept.
            if (plugins == null) {
              plugins = new ArrayList<String>();
              node.setAttribute(PLUGINS_KEY, plugins);
            }
            plugins.add(value.getName());
            return ICheckerType.TRUE;
          }
        }
      }
      return ICheckerType.DONT_CARE;
    }
  }
  
  private final class DocumentChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node node, IXMLNode javanode) {
      // With no configured names there is nothing to require, so the document is rejected
      // outright.
      if (_list == null || _list.size() == 0) {
        return ICheckerType.FALSE;
      }
      IXMLDocument doc = (IXMLDocument) javanode;
      // The file name must equal struts-config.xml exactly, including case.
      if ("struts-config.xml".equals(doc.getFileName())) {
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }
  
  /**
   * Filled in build, cleared in cleanup, and read by both DocumentChecker and PluginError.
   */
  private List<String> _list = null;

  public PLUGIN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(@SuppressWarnings("unchecked") Node head_node) {
    ListModel lm = new ListModel(SEPARATOR).load(getStringStoreValue(PLUGIN_LIST));
    _list = lm.getList();
    Node<IXMLNode, IXMLDocument> pluginNode = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.setNodeChecker(new DocumentChecker());
    head_node.next(pluginNode);
    pluginNode.setNodeChecker(new PluginChecker());
    pluginNode.setCollector("PLUGIN", ICollectorScope.LOCAL_SCOPE);
    pluginNode.setErrorDisplay(new PluginError());
  }

  @Override
  protected void cleanup() {
    _list = null;
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXMLNodeType.DOCUMENT};
  }

  private final class PluginError implements IXMLErrorDisplay {
    public List<IJtestError> getErrors(List<IXMLNode> javanodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      List<JtestError> errors = new ArrayList<JtestError>();
      @SuppressWarnings("unchecked")
      List<String> plugins = (List<String>) node.getAttribute(PLUGINS_KEY);
      // When no plug-in was recorded, an empty list stands in, so every configured name is
      // reported.
      if (plugins == null) {
        plugins = new ArrayList<String>();
      }
      IXMLDocument doc = node.getCurrentJavaNode().getDocument();
      // Errors are anchored at the tag name of the body's first child element. If there is no such
      // element, no errors are produced.
      IXMLElement element = doc.getBody().getFirstChildElement();
      if (element != null) {
        // For example, with _list [ValidatorPlugIn, X] and plugins [ValidatorPlugIn], exactly one
        // error is produced, for X.
        for (String sElement : _list) {
          if (!plugins.contains(sElement)) {
            errors.add(new JtestError(getPosition(element.getOpenTag().getTagName()), getErrorMessage(1, new Object[] {sElement})));
          }
        }
      }
      return toJtestErrorArray(errors);
    }
  }

}
