package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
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

import java.util.ArrayList;
import java.util.List;

public abstract class AxisItemsTagRule
extends LicensedXMLRule
{
  /**
   * This key names the shared error list in the Node global attributes. It is used both by build
   * and by the checkers.
   */
  private static final String ERRORS = "ERRORS";

  private final class ItemsChecker
  implements IXMLNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXMLNode xmlnode)
    {
      // is this an 'items' element?
      IXMLElement currElem = (IXMLElement) xmlnode;
      String name = currElem.getName();
      if (!"items".equalsIgnoreCase(name))
      {
        // skip
        return ICheckerType.DONT_CARE;
      }

      String text = currElem.getTextBody();
      if (text == null)
      {
        return ICheckerType.DONT_CARE;
      }
      // This is the list created in build. It is extended in place and stored back.
      List<JtestError> errors = (List) Node.getGlobalAttribute(ERRORS);
      IXMLName tagName = currElem.getTagName();
      // The text is lowercased before the search, so getDirective must return lowercase text to
      // ever match.
      text = text.toLowerCase();

      // look for the directive
      int encryptIndex = text.indexOf(getDirective());

      // if the directive is not found, then flag this
      if (encryptIndex < 0)
      {
        // create the jtest rule error
        JtestError err = new JtestError(getPosition(tagName),getErrorMessage(1));
        // add to list of errors
        errors.add(err);
        // store them back on the node global store
        Node.setGlobalAttribute(ERRORS, errors);
        // TRUE marks an 'items' element that lacks the directive.
        return ICheckerType.TRUE;
      }
      return ICheckerType.DONT_CARE;
    }
  }

  private static final class InflowOutflowChecker implements IXMLNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXMLNode xmlnode)
    {
      // we have inflow and outflow security. Is this one?
      IXMLElement currElem = (IXMLElement) xmlnode;
      String name = currElem.getName();
      if (!"parameter".equalsIgnoreCase(name))
      {
        // skip
        return ICheckerType.DONT_CARE;
      }

      IXMLAttribute nameAttr = currElem.getAttribute("name");
      if (nameAttr == null)
      {
        return ICheckerType.DONT_CARE;
      }

      // This assumes the 'name' attribute always has a value.
      String nameAttrStr = nameAttr.getValue().getName();

      // Either flow name is accepted, ignoring case.
      if ("InflowSecurity".equalsIgnoreCase(nameAttrStr))
      {
        return ICheckerType.TRUE;
      }
      if ("OutflowSecurity".equalsIgnoreCase(nameAttrStr))
      {
        return ICheckerType.TRUE;
      }
      return ICheckerType.DONT_CARE;
    }
  }

  protected AxisItemsTagRule(JtestRuleTemplate template)
  { 
    super(template);
  }

  /**
   * The global attributes are reset on every build, so the error list starts empty and the Rampart
   * flag starts as FALSE.
   */
  @Override
  protected void build(Node head_node)
  {
    // global value
    Node.setGlobalAttribute(ERRORS, new ArrayList<JtestError>());
    // assume we didn't find the Rampart module
    Node.setGlobalAttribute("FOUND_RAMPART", Boolean.FALSE);
    // -----
    // create the AST
    Node service = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    // Every node below the head node matches element nodes.
    Node rampartModuleNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node inflowOutflowNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node actionNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node itemsTag = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    // -----
    // create the node checkers
    head_node.setNodeChecker(new AxisAndServiceChecker());
    service.setNodeChecker(new TopLevelTagChecker());
    rampartModuleNode.setNodeChecker(new RampartModuleChecker());
    inflowOutflowNode.setNodeChecker(new InflowOutflowChecker());
    actionNode.setNodeChecker(new ActionChecker());
    itemsTag.setNodeChecker(new ItemsChecker());
    // add the error report part
    head_node.setErrorDisplay(new ItemsError());
    // -----
    // next steps
    head_node.next(service);
    // The service node has two branches: the Rampart module test, and the chain inflow/outflow
    // parameter → action → items.
    service.next(rampartModuleNode);
    service.next(inflowOutflowNode);
    inflowOutflowNode.next(actionNode);
    actionNode.next(itemsTag);
  }

  /**
   * Returns the directive that must appear in the lowercased text of an 'items' element.
   * @return the sought directive
   */
  abstract protected String getDirective();

  @Override
  protected int[] getHeadNodeTypes()
  {
    // The head node matches only document nodes.
    return new int[] { IXMLNodeType.DOCUMENT };
  }//getHeadNodeTypes()

  private static final class ItemsError
  implements IXMLErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node)
    {
      // Errors are returned only when FOUND_RAMPART is true. build resets it to FALSE.
      Boolean foundRampart = (Boolean) Node.getGlobalAttribute("FOUND_RAMPART");
      if (!foundRampart)
      { // no rampart module, nothing to report
        return null;
      }
      List<JtestError> errors = (List) Node.getGlobalAttribute(ERRORS);
      return toJtestErrorArray(errors);
    }
  }
}
