/*
 * Reports Hibernate connection username or password properties whose body looks like plain text.
 * build chains the document head, hibernate-configuration, session-factory and property nodes. The
 * head accepts only a file named web.xml, ignoring case, and the two element checkers also match
 * names ignoring case. UsernamePasswordError on the property node picks message 1 for a username
 * and message 2 for a password. It reports at the element's text only when
 * TextUtil.isPossiblePlainText accepts the body.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.xml.ITextBody;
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
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;
import com.ellelia.jtest.util.TextUtil;

import java.util.List;

/**
 *
 * Don't hard-code username and password when connecting to the
 * database with Hibernate
 *
 */
public class UPWD extends XMLRule{
  
  /**
   * Tests only the name, ignoring case and without checking whether the element is completed;
   * non-matching elements yield DONT_CARE.
   */
  private static final class HibernateConfigChecker implements IXMLNodeChecker{

    public CheckType.CType check(Node node, IXMLNode xmlnode) {
      IXMLElement elem = (IXMLElement)xmlnode;
      String name = elem.getName();
      
      if("hibernate-configuration".equalsIgnoreCase(name)){
        return ICheckerType.TRUE;
      }else{
        return ICheckerType.DONT_CARE;
      }
    }
    
  }
  
  private static final class SessionFactoryChecker implements IXMLNodeChecker{

    public CheckType.CType check(Node node, IXMLNode xmlnode) {
      IXMLElement elem = (IXMLElement)xmlnode;
      String name = elem.getName();
      
      if("session-factory".equalsIgnoreCase(name)){
        return ICheckerType.TRUE;
      }else{
        return ICheckerType.DONT_CARE;
      }
    }
    
  }
  
  /**
   * Matches the document's file name ignoring case, so "WEB.XML" is accepted; any other name
   * yields FALSE.
   */
  private static final class WebXmlChecker implements IXMLNodeChecker{

    public CheckType.CType check(Node node, IXMLNode xmlnode) {
      IXMLDocument element = (IXMLDocument)xmlnode;
      String name = element.getFileName();
      
      if("web.xml".equalsIgnoreCase(name)){
        return ICheckerType.TRUE;
      }else{
        return ICheckerType.FALSE;
      }
    }
    
  }

  public UPWD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  /**
   * The derived names are "hibernate.connection.username" and "hibernate.connection.password", and
   * they are compared ignoring case below.
   */
  private static final String HIBERNATE_PREFIX = "hibernate.connection.";
  private static final String HIBERNATE_USERNAME = HIBERNATE_PREFIX + "username";
  private static final String HIBERNATE_PASSWORD = HIBERNATE_PREFIX + "password";

  @Override
  protected void build(Node head_node) {
    /*
     * web.xml
     * |
     * hibernate-configuration
     * |
     * session-factory
     * |
     * property(name = 'hibernate.connection.username' or 'hibernate.connection.password')
     */
    Node property = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node hibernateConfig = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node sessionFactory = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

    // property gets no checker, because UsernamePasswordError tests the element name and its
    // attribute itself.
    head_node.setNodeChecker(new WebXmlChecker());
    hibernateConfig.setNodeChecker(new HibernateConfigChecker());
    sessionFactory.setNodeChecker(new SessionFactoryChecker());
    property.setErrorDisplay(new UsernamePasswordError());
    
    head_node.next(hibernateConfig);
    hibernateConfig.next(sessionFactory);
    sessionFactory.next(property);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  private final class UsernamePasswordError implements IXMLErrorDisplay{

    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) {
      // Takes the first node of the list, so the list must be non-empty and hold an element first;
      // node.getCurrentJavaNode is not used here.
      IXMLElement elem = (IXMLElement)xmlnodes.get(0);
      String name = elem.getName();
      
      if(!"property".equalsIgnoreCase(name)){
        // Returns null, not an empty list, for every element that is not reported.
        return null;
      }
      
      IXMLAttribute nameAttr = elem.getAttribute("name");
      if(nameAttr == null){
        return null;
      }
      
      // The name attribute's value is read through getValue().getName().
      String value = nameAttr.getValue().getName();
      
      int errNum = 0;
      // errNum selects the message: name="HIBERNATE.CONNECTION.PASSWORD" matches the password
      // constant ignoring case and gives 2, and any other name returns null.
      if(HIBERNATE_USERNAME.equalsIgnoreCase(value)){
        errNum = 1;
      }else if(HIBERNATE_PASSWORD.equalsIgnoreCase(value)){
        errNum = 2;
      }else{
        return null;
      }

      ITextBody textBody = elem.getText();
      String bodyStr = elem.getBody();
      
      // A property with no body is skipped, and the error position comes from the text body rather
      // than from the open tag as in the EJB rules.
      if(bodyStr != null && TextUtil.isPossiblePlainText(bodyStr)){
        JtestError err = new JtestError(getPosition(textBody),
                                        getErrorMessage(errNum));
        return toJtestErrorArray(err);
      }
      
      return null;
    }
    
  }

}
