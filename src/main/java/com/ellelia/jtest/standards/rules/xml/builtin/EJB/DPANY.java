/*
 * Flags EJB method permissions in ejb-jar.xml that grant a role named "anyone". build wires a
 * chain of nodes (document, ejb-jar, assembly-descriptor, method-permission), and a checker
 * filters each one. The method-permission node then has two successors: one for role-name, matched
 * by RoleChecker, and one for method, whose MethodError produces the report. Each error points at
 * the method-name of a method element and carries its trimmed text as the message argument. The
 * document and ejb-jar checkers are shared with RR in this package.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.EJB;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.List;

/**
 *
 * Deployment descriptors should not define <any authenticated user> explicitly.
 *
 */
public class DPANY extends XMLRule {

  /**
   * Matches only a completed element named exactly "assembly-descriptor"; any other element yields
   * FALSE.
   */
  private static final class AssemblyDescChecker implements IXMLNodeChecker{

    public CheckType.CType check(Node node, IXMLNode javanode) {
      IXMLElement element = (IXMLElement)javanode;

      if (element.isCompleted() && "assembly-descriptor".equals(element.getName())){

        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }

  /**
   * Unlike the other checkers in this rule, a non-matching element yields DONT_CARE instead of
   * FALSE.
   */
  private static final class MethodPermChecker implements IXMLNodeChecker{

    public CheckType.CType check(Node node, IXMLNode javanode) {
      IXMLElement element = (IXMLElement)javanode;

      if (element.isCompleted() && "method-permission".equals(element.getName())){

        return ICheckerType.TRUE;
      }

      return ICheckerType.DONT_CARE;
    }
  }

  /**
   * Matches a completed role-name whose trimmed text equals "anyone" ignoring case. For example, "
   * Anyone " trims to "Anyone" and returns TRUE_AND_SKIP, while a null, blank or other role yields
   * FALSE.
   */
  private static final class RoleChecker implements IXMLNodeChecker{

    public CheckType.CType check(Node node, IXMLNode javanode) {
      IXMLElement element = (IXMLElement)javanode;

      if (element.isCompleted() && "role-name".equals(element.getName())){

        String text = element.getTextBody();

        if (text != null){

          text = text.trim();

          if (text.length() > 0){

            if ("anyone".equalsIgnoreCase(text)){

              return ICheckerType.TRUE_AND_SKIP;
            }
          }
        }
      }

      return ICheckerType.FALSE;
    }

  }

  public DPANY(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    /*
     * ejb-jar.xml
     * |
     * EJB-JAR
     * |
     * ASSEMBLY-DESCRIPTOR
     * |
     * METHOD-PERMISSION
     * |
     * ROLE-NAME       METHOD
     */
    Node ejbJarNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node assemblyDescNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node methodPermNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    // The collector is attached to the method-permission node, which is the common parent of the
    // role and method branches.
    methodPermNode.setCollector("COLTOR", ICollectorScope.LOCAL_SCOPE);
    Node roleNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node methodNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

    head_node.setNodeChecker(new DocumentChecker());
    head_node.next(ejbJarNode);
    ejbJarNode.setNodeChecker(new EjbJarChecker());

    ejbJarNode.next(assemblyDescNode);
    assemblyDescNode.setNodeChecker(new AssemblyDescChecker());

    assemblyDescNode.next(methodPermNode);
    methodPermNode.setNodeChecker(new MethodPermChecker());

    methodPermNode.next(roleNode);
    roleNode.setNodeChecker(new RoleChecker());

    // This is a second successor of methodPermNode, so role-name and method are both children of
    // method-permission; methodNode has no checker, only the error display.
    methodPermNode.next(methodNode);
    methodNode.setErrorDisplay(new MethodError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.DOCUMENT };
  }

  /**
   * Non-static because it calls getPosition, getErrorMessage and toJtestErrorArray of the
   * enclosing rule.
   */
  private final class MethodError implements IXMLErrorDisplay{

    public List<IJtestError> getErrors(List<IXMLNode> javanodes, Node<IXMLNode, IXMLDocument> node) throws Exception{

      JtestError err = null;
      IXMLElement element = (IXMLElement)node.getCurrentJavaNode();

      if (element.isCompleted() && "method".equals(element.getName())){

        IXMLElement[] children = element.getChildElements("method-name");

        // Exactly one method-name child is required, so a method with zero or two method-name
        // elements produces no error.
        if (children.length == 1){

          String text = children[0].getTextBody();

          if (text != null){

            text = text.trim();

            if (text.length() > 0){

              // The position is taken from the method-name open tag, and message 1 receives the
              // trimmed name, so "  findAll " gives "findAll".
              err = new JtestError(getPosition(children[0].getOpenTag().getTagName()),
                                   getErrorMessage(1, new Object[]{ text }));
            }
          }
        }
      }

      // err stays null when any check above fails, and that null is what gets passed to
      // toJtestErrorArray.
      return toJtestErrorArray(err);
    }
  }
}
