/*
 * Builds a three-node chain: a document node filtered by AxisAndServiceChecker, then a node
 * filtered by ServiceAxisConfigChecker, then a node filtered by ModuleRefChecker. The error
 * display sits on the middle node. ServiceAxisConfigChecker returns TRUE for service and
 * axisconfig elements (ignoring case) and DONT_CARE otherwise. ModuleRefChecker returns FALSE only
 * for a module element whose ref is rampart, and TRUE for every other element. The display reports
 * message 1 at the tag of the first node in the list it receives.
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
 * Reports {@code <service>} or {@code <axisconfig>} elements that do not
 * engage the rampart module.
 */
public class WSS extends LicensedXMLRule {
  
  private static final class ServiceAxisConfigChecker implements IXMLNodeChecker {
      
      public CheckType.CType check(Node node, IXMLNode xmlnode) {

          IXMLElement elem = (IXMLElement)xmlnode;
          
          String elemName = elem.getName();
          
          // The comparison uses elem.getName() with equalsIgnoreCase, so Service or AXISCONFIG
          // also match.
          if (!"service".equalsIgnoreCase(elemName) && !"axisconfig".equalsIgnoreCase(elemName))
          {
              return ICheckerType.DONT_CARE;
          }
          
          return ICheckerType.TRUE;
      }
  }

  private static final class ModuleRefChecker implements IXMLNodeChecker {
       
      public CheckType.CType check(Node node, IXMLNode xmlnode) {
          
          IXMLElement elem = (IXMLElement)xmlnode;
          
          String elemName = elem.getName();
          
          // A non-module element returns TRUE, the same as a module that references something
          // else; only a rampart reference gives a different answer.
          if (!"module".equalsIgnoreCase(elemName))
          {
              return ICheckerType.TRUE;
          }
          
          IXMLAttribute refAttr = elem.getAttribute("ref");
          if (refAttr == null)
          {
              return ICheckerType.TRUE;
          }
          
          // Example: module ref="Rampart" returns FALSE because the match ignores case, while
          // module ref="addressing" returns TRUE.
          String value = refAttr.getValue().getName();
          
          if (!"rampart".equalsIgnoreCase(value))
          {
              return ICheckerType.TRUE;
          }
          
          return ICheckerType.FALSE;
      }
  }
    
  public WSS(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
  }
  
  @Override
  protected void build(Node head_node) {
      
      Node serviceAxisConfigNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      
      Node moduleNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      
      // 当前节点类型需要是:Axis Service Config file或者Web service centralized configuration file  
      head_node.setNodeChecker(new AxisAndServiceChecker());
      serviceAxisConfigNode.setNodeChecker(new ServiceAxisConfigChecker());
      moduleNode.setNodeChecker(new ModuleRefChecker());
      
      head_node.next(serviceAxisConfigNode);
      
      serviceAxisConfigNode.next(moduleNode);
      
      // 截止到此处说明这个文件需要检查,但是没有找到<module ref="rampart"/>,打印出问题.
      serviceAxisConfigNode.setErrorDisplay(new ServiceAxisConfigError());
  }
  
  protected int[] getHeadNodeTypes() {
      return new int[] { IXMLNodeType.DOCUMENT };
  }
  
  private final class ServiceAxisConfigError implements IXMLErrorDisplay {
      
      public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node)
      {            
          // The first entry of xmlnodes is cast and used as the element to report, so that list
          // must be nonempty and begin with an element; the node argument is not read.
          IXMLElement headElem = (IXMLElement) xmlnodes.get(0);
          
          JtestError err = new JtestError(getPosition(headElem.getTagName()), getErrorMessage(1));

          return toJtestErrorArray(err);
      } 
  }
}
