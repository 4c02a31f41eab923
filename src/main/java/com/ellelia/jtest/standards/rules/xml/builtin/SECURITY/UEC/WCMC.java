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
 * WCMC -
 * The Confidentiality assertion must be configured with at least the
 * following message parts: Body.
 */
public class WCMC extends LicensedXMLRule
{

  public WCMC( JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * Links the checker chain head -> ext -> config -> bound with next(). Only the last node carries
   * the error display, so getErrors runs on elements reached through the client and config
   * checkers. Reordering or dropping a node changes which elements are examined.
   */
  protected void build( Node head_node )
  {
    Node ext = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node config =new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node bound =new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    head_node.setNodeChecker( new WebServicesClientChecker() );

    head_node.next( ext );

    ext.setNodeChecker( CheckerFactory.createWsClientExtensionCheckerWithFalse() );
    ext.next( config );

    config.setNodeChecker( CheckerFactory.createClientConfigCheckerWithDontCare() );
    config.next( bound );

    bound.setErrorDisplay( new MissingConfidentialityError() );
  }

  /**
   * Only DOCUMENT head nodes start this chain; the nodes linked below all use XML_ELEMENT.
   */
  protected int [] getHeadNodeTypes() 
  { 
    return new int [] {IXMLNodeType.DOCUMENT}; 
  }

  /**
   * Failed when there is no MessagePart of type bodycontent
   *  - Checks (inbound request) "securityResponseConsumerServiceConfig"
   *  - Checks (outbound request) "securityRequestGeneratorServiceConfig"
   * 
   * - Check for requires confidentiality (inbound request)
   * <mws:requiredConfidentiality>
   * <mws:messageParts keyword="bodycontent" />
   *
   * - Check for confidentiality (outbound request)
   * <mws:confidentiality>
   * <mws:messageParts keyword="bodycontent" />
   */
  private final class MissingConfidentialityError implements IXMLErrorDisplay
  {
    public List<IJtestError> getErrors( List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception
    {
      // The cast has no type check; it relies on the chain handing over elements only.
      IXMLElement element = ( IXMLElement ) node.getCurrentJavaNode();
      IXMLName xmlname = element.getTagName();
      // A nameless element can't be matched to either config name, so it goes out as a null error
      // instead of being checked.
      if( xmlname == null )
      {
        return toJtestErrorArray( (IJtestError)null );
      }

      String ename = xmlname.getLocalName();
      // isInbound chooses both the assertion to look for and the message. The response-consumer
      // config is inbound and the request-generator config is outbound. Any other name gives no
      // error.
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
        // Every XML_ELEMENT node found within the element's span is cast to IXMLElement below, so
        // the filter must keep returning elements only.
        List childs = XMLNodeUtil.findNodes(element.getDocument(), element.getStartPosition(), element.getLength(), 
              new int[]{IXMLNodeType.XML_ELEMENT});
        
        //there could be one or two assertions to check the 
        //confidentiality check
        boolean foundConfidentiality = false;     // found confidentiality
        boolean foundMessagePart = false;     // found bodycontent message part
        
        // Each matching assertion overwrites foundMessagePart, but the loop stops at the first one
        // that lists bodycontent. So the result is true if any matching assertion has it. Example:
        // a first confidentiality without the part and a second with it gives no error.
        for (Iterator iter = childs.iterator(); iter.hasNext();) 
        {
          IXMLElement ce = (IXMLElement) iter.next();
          IXMLName cname = ce.getTagName();
          if (cname == null) continue;
          
          String name = cname.getLocalName();
          if (isInbound)
          {
            if ("requiredConfidentiality".equals(name))
            {
              foundConfidentiality = true;
              foundMessagePart = hasMeesagePart(ce);
            }
          }
          else
          {
            if ("confidentiality".equals(name))
            {
              foundConfidentiality = true;
              foundMessagePart = hasMeesagePart(ce);
            }
          }
          
          // this assertion meets the condition, stop checking
          if(foundMessagePart)
          {
            break;
          }
        }
        // Message 1 is a missing inbound assertion and 2 a missing outbound one. Message 3 is an
        // assertion that is present but lacks bodycontent. A config gets at most one error, placed
        // at its own tag.
        if (!foundConfidentiality)
        {
          // The confidential check assertion not found
          errors.add( new JtestError( getPosition(element.getTagName()), 
              getErrorMessage(isInbound?1:2) ) );
        }
        else if (!foundMessagePart)
        {
          // There is a confidential check assertion, but it doesn't meet 
          // the rule requirement
          errors.add( new JtestError( getPosition(element.getTagName()), 
              getErrorMessage(3) ) );
        }
      }
      
      return toJtestErrorArray(errors);
    }
    
    
    
    /**
     * Checks if a element has "bodycontent" message part
     */
    private boolean hasMeesagePart(IXMLElement element)
    {
      // Only direct children named messageParts are examined. The keyword must equal "bodycontent"
      // exactly, and a missing attribute or value counts as absent.
      IXMLElement[] children = element.getChildElements();
      for (int i = 0; i < children.length; i++)
      {
        IXMLName ename = children[i].getTagName();
        if (ename != null && "messageParts".equals(ename.getLocalName()))
        {
          IXMLAttribute attr = children[i].getAttribute("keyword");
          if (attr != null && attr.getValue() != null
              && _BODYCONTENT.equals(attr.getValue().getName()))
          {
            return true;
          }
        }
      }
      return false;
    }
  }

  private static final String _BODYCONTENT = "bodycontent";
  
}
