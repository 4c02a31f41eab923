/*
 * Links four nodes, from the document head through the web-services client checker, the client
 * extension checker and the client config checker, to a final element node whose error display
 * does the actual check. That display acts only on securityResponseConsumerServiceConfig or
 * securityRequestGeneratorServiceConfig elements and searches their text span for addTimestamp
 * elements. Each addTimestamp without an expires value is reported with message 2 at its own tag;
 * a span with no addTimestamp at all is reported with message 1 at the config element's tag.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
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

/**
 * WCMT -
 * The inbound and outbound configurations must contain a timestamp
 * assertion that specifies "expires".
 */
public class WCMT extends LicensedXMLRule
{

  public WCMT(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * Each next() links the following node, so the order is head, ext, config, bound, and only bound
   * carries the error display.
   */
  protected void build( Node head_node )
  {
    Node ext = new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    Node config =new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    Node bound =new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    head_node.setNodeChecker( new WebServicesClientChecker() );

    head_node.next( ext );

    ext.setNodeChecker( CheckerFactory.createWsClientExtensionCheckerWithFalse() );
    ext.next( config );

    config.setNodeChecker( CheckerFactory.createClientConfigCheckerWithDontCare() );
    config.next( bound );

    bound.setErrorDisplay( new MissingTimestampError() );
  }

  protected int [] getHeadNodeTypes() 
  { 
    return new int [] {IXMLNodeType.DOCUMENT}; 
  }

  /**
   * Failed when there is no assertion for timestamp, or no "expires"
   * within timestamp assertion.
   */
  private final class MissingTimestampError implements IXMLErrorDisplay
  {
    public List<IJtestError> getErrors( List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception
    {
      IXMLElement element = ( IXMLElement ) node.getCurrentJavaNode();
      IXMLName xmlname = element.getTagName();
      if( xmlname == null )
      {
        // With no tag name there is nothing to match or position an error on, so a null error is
        // handed to toJtestErrorArray.
        return toJtestErrorArray( (IJtestError)null );
      }

      String ename = xmlname.getLocalName();
      // Any other element name leaves match false and falls through to an empty error list.
      boolean match = false; // inbound/outbound config, else not.
      if ("securityResponseConsumerServiceConfig".equals(ename))
      {
        match = true;
      }
      else if ("securityRequestGeneratorServiceConfig".equals(ename))
      {
        match = true;
      }
      
      List<JtestError> errors = new ArrayList<>();
      
      // The search covers the config element's start position and length, so the XML_ELEMENT
      // results are cast to IXMLElement below.
      if (match)
      {
        // get timestamp assertion
        List childs = XMLNodeUtil.findNodes(element.getDocument(), element.getStartPosition(), element.getLength(), 
              new int[]{IXMLNodeType.XML_ELEMENT});
        boolean foundTimestamp = false; // found timestamp assertion
        
        // There is no break, so every addTimestamp in the span is checked; two of them without
        // expires give two message-2 errors.
        for (Iterator iter = childs.iterator(); iter.hasNext();) 
        {
          IXMLElement ce = (IXMLElement) iter.next();
          IXMLName cname = ce.getTagName();
          if (cname == null) continue;
          
          String name = cname.getLocalName();
          if (_ADD_TIMESTAMP.equals(name))
          {
            foundTimestamp = true;
            // then check 'expires' attribute
            IXMLAttribute attr = ce.getAttribute(_EXPIRES); 
            // An attribute that is present but has a null value counts the same as a missing one.
            if (attr == null || attr.getValue() == null)
            {
              // expires attribute does not exist or its value is null
              errors.add( new JtestError( getPosition(cname), 
                  getErrorMessage(2)));
            }
            
          }
            
        }
        // Message 1 and message 2 never occur together, because message 2 is only added after
        // foundTimestamp has been set.
        if (!foundTimestamp)
        {
          // timestamp assertion not found
          errors.add( new JtestError( getPosition(element.getTagName()), 
              getErrorMessage(1)));
        }
      }
      
      return toJtestErrorArray(errors);
    }
    
    
  }
  

  /**
   * Both names are compared with local names only, so any namespace prefix on the tag or attribute
   * does not matter.
   */
  private static final String _ADD_TIMESTAMP = "addTimestamp";
  private static final String _EXPIRES = "expires";

}
