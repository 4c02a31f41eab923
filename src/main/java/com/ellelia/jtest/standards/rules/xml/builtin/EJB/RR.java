/*
 * Reports the remote interface name declared by each entity bean in ejb-jar.xml. build links the
 * document, ejb-jar, enterprise-beans, entity and remote nodes in a single chain, with a checker
 * on every node but the last. The last node carries RemoteError, which checks the element and
 * builds the report. The document and ejb-jar checkers are the same classes DPANY uses.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.EJB;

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

import java.util.List;

/**
 *
 * Reports the remote interface name declared for each entity bean
 * in ejb-jar.xml.
 */
public class RR extends XMLRule {

  /**
   * Returns DONT_CARE rather than FALSE for a non-matching element, like MethodPermChecker in
   * DPANY.
   */
  private static final class EntityChecker implements IXMLNodeChecker{

    public CheckType.CType check(Node node, IXMLNode javanode) {

      IXMLElement element = (IXMLElement)javanode;

      if (element.isCompleted() && "entity".equals(element.getName())){

        return ICheckerType.TRUE;
      }

      return ICheckerType.DONT_CARE;
    }
  }

  /**
   * Matches only a completed element named exactly "enterprise-beans"; anything else yields FALSE.
   */
  private static final class EnterpriseBeanChecker implements IXMLNodeChecker{

    public CheckType.CType check(Node node, IXMLNode javanode) {
      IXMLElement element = (IXMLElement)javanode;

      if (element.isCompleted() && "enterprise-beans".equals(element.getName())){

        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }

  public RR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    /*
     * ejb-jar.xml
     * |
     * EJB-JAR
     * |
     * ENTERPRISE-BEANS
     * |
     * ENTITY
     * |
     * REMOTE
     */
    Node ejbJarNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node enterpriseBeanNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node entityNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node remoteNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

    head_node.setNodeChecker(new DocumentChecker());
    head_node.next(ejbJarNode);
    ejbJarNode.setNodeChecker(new EjbJarChecker());

    ejbJarNode.next(enterpriseBeanNode);
    enterpriseBeanNode.setNodeChecker(new EnterpriseBeanChecker());

    enterpriseBeanNode.next(entityNode);
    entityNode.setNodeChecker(new EntityChecker());

    entityNode.next(remoteNode);
    // remoteNode has no checker, because RemoteError tests the element name itself.
    remoteNode.setErrorDisplay(new RemoteError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  /**
   * Non-static because it calls getPosition, getErrorMessage and toJtestErrorArray of the
   * enclosing rule.
   */
  private final class RemoteError implements IXMLErrorDisplay{

    public List<IJtestError> getErrors(List<IXMLNode> javanodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      JtestError err = null;

      IXMLElement element = (IXMLElement)node.getCurrentJavaNode();

      // The current element must be completed and named exactly "remote"; otherwise err stays
      // null.
      if (element.isCompleted() && "remote".equals(element.getName())){

        String text = element.getTextBody();

        if (text != null){

          text = text.trim();

          // A null, empty or whitespace-only body gives no error, so an empty remote tag is not
          // reported.
          if (text.length() > 0){

            // Message 1 receives the trimmed name at the open tag's position, so "
            // com.acme.AccountRemote " becomes "com.acme.AccountRemote".
            err = new JtestError(getPosition(element.getOpenTag().getTagName()),
                                 getErrorMessage(1, new Object[]{ text }));
          }
        }
      }

      return toJtestErrorArray(err);
    }
  }
}
