package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.List;

/**
 * WCPWD -
 * If specifying a username name-token with a password type, the null
 * usernametoken assertion must include a Confidentiality assertion with
 * at least the following message parts: usernametoken.
 */
public class WCPWD extends LicensedXMLRule
{
  
  public WCPWD(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * The final node adds OutboundChecker, so getErrors sees only elements that pass it as well as
   * the client and config checkers.
   */
  protected void build( Node head_node )
  {
    Node ext = new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    Node config =new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    Node outbound =new Node(IXMLNodeType.XML_ELEMENT,this, head_node.getFilePath());
    head_node.setNodeChecker( new WebServicesClientChecker() );

    head_node.next( ext );

    ext.setNodeChecker( CheckerFactory.createWsClientExtensionCheckerWithFalse() );
    ext.next( config );

    config.setNodeChecker( CheckerFactory.createClientConfigCheckerWithDontCare() );
    config.next( outbound );

    outbound.setNodeChecker( new OutboundChecker() );
    outbound.setErrorDisplay( new UnencryptedTokenError() );
  }

  protected int [] getHeadNodeTypes() 
  { 
    return new int [] {IXMLNodeType.DOCUMENT}; 
  }

  
  
  /**
   * Why:
   * The Null Username Token assertion is used to secure UsernameToken and supports either
   * plaintext or digested passwords. Using the plaintext password type requires a confidentiality
   * assertion be performed on the username token.
   * 
   * The "Confidentiality" assertion in the outbound assertion
   * does not specify the "messageParts" setting to encrypt username token
   */
  private final class UnencryptedTokenError implements IXMLErrorDisplay
  {
    public List<IJtestError> getErrors( List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception
    {
      IXMLElement element = ( IXMLElement ) node.getCurrentJavaNode();
      // Only direct children are scanned here, not the whole span as in the other rules.
      IXMLElement[] children = element.getChildElements();
      
      IXMLElement addTimestamp = null;
      boolean findSignTimestamp = false;
      
      for (int i = 0; i < children.length; i++)
      {
        IXMLElement ce = children[i];
        IXMLName ename = ce.getTagName();
        if (ename == null) continue;
        String lname = ename.getLocalName();
        if ("securityToken".equals(lname))
        {
          // Keeps the last securityToken seen before the loop stops; the error is reported at its
          // tag.
          addTimestamp = ce;
        }
        else if ("confidentiality".equals(lname))
        {
          // Once one confidentiality lists usernametoken, later ones are not examined again.
          if(!findSignTimestamp)
          {
            findSignTimestamp = hasMeesagePart(ce);
          }
        }
        
        // if both SecurityToken and Confidentiality assertions exist  
        // stop checking
        if(addTimestamp != null && findSignTimestamp)
        {
          break;
        }
      }
      
      JtestError error = null;
      // An error is raised only when a securityToken exists and no confidentiality lists
      // usernametoken. With no securityToken nothing is reported, even without any
      // confidentiality. Otherwise error stays null.
      if(addTimestamp != null && !findSignTimestamp)
      {
        error = new JtestError( getPosition(addTimestamp.getTagName()), 
            getErrorMessage(1) );
      }

      return toJtestErrorArray(error);
    }
    
    
    
    /**
     * Checks if a element has "usernametoken" message part
     */
    private boolean hasMeesagePart(IXMLElement element)
    {
      // Only direct messageParts children count, and the keyword must equal "usernametoken"
      // exactly; a missing attribute or value counts as absent.
      IXMLElement[] children = element.getChildElements();
      for (int i = 0; i < children.length; i++)
      {
        IXMLName ename = children[i].getTagName();
        if (ename != null && "messageParts".equals(ename.getLocalName()))
        {
          IXMLAttribute attr = children[i].getAttribute("keyword");
          if (attr != null && attr.getValue() != null
              && "usernametoken".equals(attr.getValue().getName()))
          {
            return true;
          }
        }
      }
      return false;
    }
  }

}
