/*
 * Checks that the element reached through the chain contains both outbound and inbound security
 * configs. Unlike sibling rules, the chain stops at the config node, which holds both the client
 * config checker and the error display. The display scans the element's span by local name and
 * reports message 1 when securityRequestGeneratorServiceConfig is missing and message 2 when
 * securityResponseConsumerServiceConfig is missing, both at the element's own tag.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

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
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WCMWS extends LicensedXMLRule
{
  
  public WCMWS(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * Only two nodes follow the head here, so errors are raised on the config node itself rather
   * than on a further child node.
   */
  protected void build( Node head_node )
  {
    Node ext = new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    Node config =new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    head_node.setNodeChecker( new WebServicesClientChecker() );

    head_node.next( ext );

    ext.setNodeChecker( CheckerFactory.createWsClientExtensionCheckerWithFalse() );
    ext.next( config );

    config.setNodeChecker( CheckerFactory.createClientConfigCheckerWithDontCare() );
    config.setErrorDisplay( new MissingWSSecurityError() );
  }

  protected int [] getHeadNodeTypes() 
  { 
    return new int [] {IXMLNodeType.DOCUMENT}; 
  }

  
  /**
   * Failed when "securityRequestGeneratorServiceConfig"  or
   * "securityResponseConsumerServiceConfig" do not exist
   */
  private final class MissingWSSecurityError implements IXMLErrorDisplay
  {
    public List<IJtestError> getErrors( List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception
    {
      
      IXMLElement element = ( IXMLElement ) node.getCurrentJavaNode();

      List child_elements = XMLNodeUtil.findNodes(element.getDocument(), element.getStartPosition(), element.getLength(), 
          new int[]{IXMLNodeType.XML_ELEMENT});

      boolean foundOutbound = false;
      boolean foundInbound = false;
      // The scan stops early once both names have been seen; otherwise it walks every element in
      // the span.
      for (Iterator iter = child_elements.iterator(); iter.hasNext();)
      {
        // The cast relies on the XML_ELEMENT filter passed to findNodes above.
        IXMLElement elem = (IXMLElement) iter.next();  
        IXMLName xmlname = elem.getTagName();
        if (xmlname == null)continue;
        
        String name = xmlname.getLocalName();
        if ("securityRequestGeneratorServiceConfig".equals(name))
        {
          foundOutbound = true;
        }
        else if ("securityResponseConsumerServiceConfig".equals(name))
        {
          foundInbound = true;
        }
        
        // found both assertions
        if(foundOutbound && foundInbound)
        {
          break;
        }
      }
      
      List<JtestError> errors = new ArrayList<>();
      // The two checks are independent, so one element can get both errors; a span holding only
      // the outbound config yields just message 2.
      if (!foundOutbound)
      {
        errors.add(new JtestError(getPosition(element.getTagName()),  getErrorMessage(1)));
      }
      if (!foundInbound)
      {
        errors.add(new JtestError(getPosition(element.getTagName()),  getErrorMessage(2)));
      }


      return toJtestErrorArray(errors);
    }
  }
}
