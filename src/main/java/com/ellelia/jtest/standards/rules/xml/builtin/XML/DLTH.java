/*
 * Flags a Realm element, in a document named exactly server.xml, whose debug attribute is above a
 * configurable limit or is not an integer. build sets DocumentChecker on the document head node,
 * chains an element node after it, and gives that node RealmLogError. build also loads the limit
 * from the rule store; until build runs, the default of 2 applies.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.XML;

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
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.List;

public class DLTH extends AbstractXMLParameterizedRule
{
  static class DocumentChecker implements IXMLNodeChecker
  {
    @Override
    public final CheckType.CType check(Node node, IXMLNode javanode) 
    {
      IXMLDocument doc = (IXMLDocument)javanode;
      // The name comparison is exact and case-sensitive, so any other spelling or casing yields
      // FALSE.
      if("server.xml".equals(doc.getFileName())){
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;        
      }
    }
  }
  public static final String REAL_LOG = "REAL_LOG";
  
  public static final String REAL_LOG_DEFAULT_VALUE = "2";

  /**
   * Starts at the default so the limit is defined before build overwrites it with the stored
   * REAL_LOG value.
   */
  private int _realLog = Integer.parseInt(REAL_LOG_DEFAULT_VALUE);
  
  public DLTH(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) 
  {
    Node realm = new Node (IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.setNodeChecker(new DocumentChecker());
    head_node.next(realm);
    realm.setErrorDisplay(new RealmLogError());
    // RealmLogError reads _realLog each time it runs instead of capturing it, so it always sees
    // this stored value.
    _realLog = getIntStoreValue(REAL_LOG);
  }  
  
  @Override
  protected int[] getHeadNodeTypes()
  {
    return new int[]{IXMLNodeType.DOCUMENT};
  }
  
  class RealmLogError implements IXMLErrorDisplay
  {
    public final List<IJtestError> getErrors(List<IXMLNode> javanodes, Node<IXMLNode, IXMLDocument> node) throws Exception 
    {
      IXMLElement element = (IXMLElement)node.getCurrentJavaNode();  
      final String name = element.getName();
      
      JtestError err = null;
      
      if("Realm".equals(name)){
        
        // Only a Realm element carrying a debug attribute can produce an error; in every other
        // case err stays null.
        IXMLAttribute attr = element.findAttributeWithValue("debug");
        
        if(attr != null) {
          String value = attr.getValue().getName();
          
          // index picks the message: -1 means no error, 1 means the level is above the limit, 2
          // means the value is not an integer. With a limit of 2, "3" gives 1, "2" gives no error
          // and "high" gives 2.
          int index = -1;
          int max_value = _realLog;
          
          try {
            int level = Integer.parseInt(value);
            if(level > max_value){
              index=1;
            }            
          } catch (NumberFormatException e){
            index = 2;
          }
          
          if(index !=-1){
            err = new JtestError(getPosition(attr.getValue()), getErrorMessage(index, new Object[]{max_value}));
          }
        }
      }
  
      return toJtestErrorArray(err);
    }
  }
}
