package com.ellelia.jtest.standards.rules.xml.builtin.JSP;

import com.ellelia.jtest.common.model.DuoListModel;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Implementation of rule:
 * <code>This rule checks, if the elements of a TLD file contain also the required subelements.
 * </code>
 */
public class ARETLD extends AbstractXMLParameterizedRule
{
  /**
   * Array which contains only the document node type.
   * It is used to speed up the rule's implementation.
   */
  private final static int []   HEAD_NODES = {IXMLNodeType.DOCUMENT};  

  /**
   * Required subelements relations
   */
  public final static String    REQUIRED_SUBELEMENTS_RELATIONS = "REQUIRED_SUBELEMENTS_RELATIONS";
  
  /**
   * Separator symbol.
   */
  public static final String    SEPARATOR_SYMBOL = ";";
  
  /**
   * Sub-separator symbol.
   */
  public static final String    SUBSEPARATOR_SYMBOL = "&";
  
  /**
   * XML 'description' element name.
   */
  private final static String   DESCRIPTION = "description";
  
  /**
   * Default subelements relations
   */
  public final static String    DEFAULT_SUBELEMENTS_RELATIONS = "attribute"
                                                               + SUBSEPARATOR_SYMBOL
                                                               + DESCRIPTION
                                                               + SEPARATOR_SYMBOL
                                                               + "init-param"
                                                               + SUBSEPARATOR_SYMBOL
                                                               + DESCRIPTION
                                                               + SEPARATOR_SYMBOL
                                                               + "tag"
                                                               + SUBSEPARATOR_SYMBOL
                                                               + DESCRIPTION
                                                               + SUBSEPARATOR_SYMBOL
                                                               + "display-name"
                                                               + SUBSEPARATOR_SYMBOL
                                                               + "example"
                                                               + SEPARATOR_SYMBOL
                                                               + "taglib"
                                                               + SUBSEPARATOR_SYMBOL
                                                               + DESCRIPTION
                                                               + SUBSEPARATOR_SYMBOL
                                                               + "display-name"
                                                               + SUBSEPARATOR_SYMBOL
                                                               + "uri"
                                                               + SEPARATOR_SYMBOL
                                                               + "validator"
                                                               + SUBSEPARATOR_SYMBOL
                                                               + DESCRIPTION
                                                               + SEPARATOR_SYMBOL
                                                               + "variable"
                                                               + SUBSEPARATOR_SYMBOL
                                                               + DESCRIPTION
                                                               + SEPARATOR_SYMBOL;   
  
  /**
   * Map which represents required subelements relations parameters.
   * The key in map represents an parent element name.
   * The value in map represents an list of required subelements.
   */
  private Map<String,List<String>>  _hRequiredSubElementsRelations = null;

 
  /**
   * Constructor used to create rule.
   *
   * @param ruleTemplate rule template (cannot be null)
   */
  public ARETLD(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }


  /**
   * Loads the rule parameters and sets up the head node.
   */
  protected void build(Node<IXMLNode, IXMLDocument> headNode)
  {
    //load the rule parameters
    _hRequiredSubElementsRelations = 
                          new DuoListModel()
                            .load(getStringStoreValue(ARETLD.REQUIRED_SUBELEMENTS_RELATIONS)).getMap();
    
    // The checker runs once per document node and collects every error itself, so no further nodes
    // are chained below the head node.
    headNode.setNodeChecker(new RequiredTLDSubElementsChecker());
    headNode.setErrorDisplay(new DefaultXmlErrorDisplay());
  }//build()
  

  protected int[] getHeadNodeTypes()
  {
    return ARETLD.HEAD_NODES;
  }//getHeadNodeTypes()
  


 /**
   * Inner class that implements behavior of RequiredTLDSubElementsChecker
   */
  private final class RequiredTLDSubElementsChecker 
    implements IXMLNodeChecker
  {
    /**
     * Checks, if the elements of a TLD document contain all their required subelements. 
     * @param node   current working node
     * @param xmlnode   current xml node
     * @return  TRUE when required subelements are missing, otherwise FALSE
     */
    @Override
    public CheckType.CType check(Node<IXMLNode, IXMLDocument> node, IXMLNode xmlnode) throws Exception
    {
      // A null node yields FALSE, so nothing is reported.
      if (xmlnode == null) {
        return ICheckerType.FALSE;
      }
           
      // The head node type is the document type, so the node is a document here.
      IXMLDocument xmlDocument = (IXMLDocument)xmlnode;
      if (!xmlDocument.isXmlFile()) {
        return ICheckerType.FALSE;
      }
      
      // Only the last three characters are compared, case-insensitively. For example "c.TLD" gives
      // "tld" and is checked. Names of three or fewer characters are skipped.
      String sFileName = xmlDocument.getFileName();
      final int iFileNameLength = sFileName.length();
      if (iFileNameLength <= 3) {
        return ICheckerType.FALSE;
      }

      if (!"tld".equals(sFileName.substring(iFileNameLength - 3, iFileNameLength).toLowerCase())) {
        return ICheckerType.FALSE;
      }
      
      //Finds all xml elements       
      List<IXMLElement> list = XMLNodeUtil.findNodes(xmlDocument, new int[]{IXMLNodeType.XML_ELEMENT});
      
      // These two stacks always have the same depth. Each entry in subElements holds the names of
      // the direct children seen so far for the element at the same depth in nodeStack.
      Stack<IXMLElement> nodeStack = new Stack<IXMLElement>();
      Stack<HashSet<String>> subElements = new Stack<HashSet<String>>();
      List<JtestError> errors = new ArrayList<JtestError>();
      for (IXMLElement xmlElement : list) {
        IXMLElement lastXmlElement = null;        
        // This relies on the list being in document order. Open elements whose range does not
        // contain the current element are finished. They are popped and checked before the current
        // element is attached to its parent.
        while (nodeStack.size() > 0) { 
          lastXmlElement = nodeStack.peek();
          // Containment is inclusive at both ends, so an element sharing a start or end position
          // with the one on top still counts as nested.
          if((lastXmlElement.getStartPosition() <= xmlElement.getStartPosition())
                        && (lastXmlElement.getEndPosition() >= xmlElement.getEndPosition())) {
            break;
          }
          
          errors.addAll(checkRequiredSubElements(nodeStack.pop().getName(), subElements.pop(), lastXmlElement));          
        }
        // Only the nearest enclosing element records this name. Deeper descendants go into their
        // own sets, so a required subelement must be a direct child.
        if (subElements.size() > 0) {
          subElements.peek().add(xmlElement.getName());          
        }
        subElements.push(new HashSet<String>()); 
        nodeStack.push(xmlElement);
      }
      // Elements still open at the end of the list, from the innermost out, have not been checked
      // yet.
      while (nodeStack.size() > 0) { // Do one more Check for the last element
        // Java evaluates the arguments from left to right. The name is peeked before either stack
        // is popped, so the name, the set and the element all belong to the same entry.
        errors.addAll(checkRequiredSubElements(nodeStack.peek().getName(), subElements.pop(), nodeStack.pop()));
      }
      if (errors.size() > 0) {        
        // All errors for the file are stored under "ERRORS" on the node and reported together.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }//check()
    
    /**
     * Checks, if element contains also the required subelements.
     * @param sElement element name
     * @param asSubElements names of the subelements found in the element
     * @param xmlElement the checked element
     * @return list of errors for missing required subelements, empty if none are missing
     */
    List<JtestError> checkRequiredSubElements(String sElement, Set<String> asSubElements, IXMLElement xmlElement){   
      List<JtestError> errors = new ArrayList<JtestError>();
      // Elements with no configured relation never produce an error. Names are matched exactly,
      // including case.
      final List<String> requiredSubElements = _hRequiredSubElementsRelations.get(sElement);     
      if (requiredSubElements == null) {
        return errors;
      }   
      
      // The missing names are joined with ", ". For example, if "display-name" and "example" are
      // both missing, the text is "display-name, example".
      StringBuffer buffRequiredSubElements = new StringBuffer();      
      int iCountMissedElements = 0;
      for (final String sRequiredElement : requiredSubElements) {
        if (!asSubElements.contains(sRequiredElement)) {          
          if (iCountMissedElements > 0) {
            buffRequiredSubElements.append(",");
            buffRequiredSubElements.append(" ");
          }
          buffRequiredSubElements.append(sRequiredElement);
          ++iCountMissedElements;
        }
      }
      
      if (iCountMissedElements > 0) {
        // Message 1 is used for a single missing subelement and message 2 for several.
        int iMessageNumber = 2;
        if (iCountMissedElements == 1) {
          iMessageNumber = 1;
        }
        JtestError error = new JtestError(getPosition(xmlElement), 
                                     getErrorMessage(iMessageNumber, new Object[]{sElement, buffRequiredSubElements.toString()}));
        errors.add(error);
      }      
      return errors;
    }   
  }//RequiredTLDSubElementsChecker
}
