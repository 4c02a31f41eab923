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
 * WCMI -
 * The Integrity assertion must be configured with at least the
 * following message parts: Body.
 */
public class WCMI extends LicensedXMLRule
{

  public WCMI(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * Same chain as the other rules: head -> ext -> config -> bound, with the error display only on
   * the last node. Changing the order changes which elements reach getErrors.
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

    bound.setErrorDisplay( new MissingIntegrityError() );
  }

  protected int [] getHeadNodeTypes() 
  { 
    return new int [] {IXMLNodeType.DOCUMENT}; 
  }

  /**
   * Failed when assertion doesn't contain any message part of
   * body.
   * - Checks (inbound request) "securityResponseConsumerServiceConfig"
   *  - Checks (outbound request) "securityRequestGeneratorServiceConfig"
   *  
   * - Check for requires integrity (inbound request)
   * <mws:requiredIntegrity>
   * <mws:messageParts keyword="body" />
   * 
   *  - Check for integrity (outbound request)
   * <mws:integrity>
   * <mws:messageParts keyword="body" />
   */
  private final class MissingIntegrityError implements IXMLErrorDisplay
  {
    public List<IJtestError> getErrors( List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception
    {
      // The cast has no type check; the chain's checkers are relied on to pass an element.
      IXMLElement element = ( IXMLElement ) node.getCurrentJavaNode();
      IXMLName xmlname = element.getTagName();
      // Without a tag name the element can't be classified, so a null error is returned instead of
      // a check.
      if( xmlname == null )
      {
        return toJtestErrorArray( (IJtestError)null );
      }

      String ename = xmlname.getLocalName();
      // Response-consumer configs are inbound and look for requiredIntegrity; request-generator
      // configs are outbound and look for integrity. Other names match neither and get no error.
      boolean isInbound = false;
      boolean match = false; // inbound/outbound config, else not.
      if ("securityResponseConsumerServiceConfig".equals(ename))
      {
        isInbound = true;
        match = true;
      }
      else if ("securityRequestGeneratorServiceConfig".equals(ename))
      {
        match = true;
      }
      
      List<JtestError> errors = new ArrayList<>();
      
      if (match)
      {
        // Each result is cast to IXMLElement, so the XML_ELEMENT filter must return elements only.
        List childs = XMLNodeUtil.findNodes(element.getDocument(), element.getStartPosition(), element.getLength(), 
              new int[]{IXMLNodeType.XML_ELEMENT});
        
        //there could be one or two assertions to check the 
        //integrity check
        boolean foundIntegrity = false;     // found integrity
        boolean foundMessagePart = false;     // found body message part
        
        // A later assertion overwrites foundMessagePart, but the loop breaks on the first true.
        // The outcome is true if any matching assertion lists body. Example: integrity without
        // body, then integrity with body gives no error.
        for (Iterator iter = childs.iterator(); iter.hasNext();) 
        {
          IXMLElement ce = (IXMLElement) iter.next();
          IXMLName cname = ce.getTagName();
          if (cname == null) continue;
          
          String name = cname.getLocalName();
          if (isInbound)
          {
            if (_REQUIRED_INTEGRITY.equals(name))
            {
              foundIntegrity = true;
              foundMessagePart = hasMeesagePart(ce);
            }
          }
          else
          {
            if (_INTEGRITY.equals(name))
            {
              foundIntegrity = true;
              foundMessagePart = hasMeesagePart(ce);
            }
          }
          
          // this assertion meets the condition, stop checking
          if(foundMessagePart)
          {
            break;
          }
        }
        // Message 1 means inbound is missing, 2 outbound is missing, and 3 an assertion is present
        // without body. A config gets at most one error, at the config tag.
        if (!foundIntegrity)
        {
          // The integrity check assertion not found
          errors.add( new JtestError( getPosition(element.getTagName()), 
              getErrorMessage(isInbound?1:2) ) );
        }
        else if (!foundMessagePart)
        {
          // There is an integrity check assertion, but it doesn't meet 
          // the rule requirement
          errors.add( new JtestError( getPosition(element.getTagName()), 
              getErrorMessage(3) ) );
        }
      }
      
      return toJtestErrorArray(errors);
    }
    
    
    
    /**
     * Checks if a element has "body" message part
     */
    private boolean hasMeesagePart(IXMLElement element)
    {
      // Only direct messageParts children count, and the keyword must equal "body" exactly.
      // "bodycontent" does not satisfy this rule.
      IXMLElement[] children = element.getChildElements();
      for (int i = 0; i < children.length; i++)
      {
        IXMLName ename = children[i].getTagName();
        if (ename != null && "messageParts".equals(ename.getLocalName()))
        {
          IXMLAttribute attr = children[i].getAttribute("keyword");
          if (attr != null && attr.getValue() != null
              && "body".equals(attr.getValue().getName()))
          {
            return true;
          }
        }
      }
      return false;
    }
  }
  
  private static final String _REQUIRED_INTEGRITY = "requiredIntegrity";
  private static final String _INTEGRITY = "integrity";

}
