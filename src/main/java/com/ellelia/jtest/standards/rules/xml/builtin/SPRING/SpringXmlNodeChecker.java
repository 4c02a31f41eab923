package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

/**
 * Abstract class for spring checker. Check that the document is spring.
 * 
 */
public abstract class SpringXmlNodeChecker implements IXMLNodeChecker {

  /** 'True' if the document was checked. */
  private volatile boolean _checked = false;

  /** 'True' if the document is spring's configuration. */
  private volatile boolean _isSpring = false;

  public SpringXmlNodeChecker() {}

  /**
   * Checks if the document is spring's configuration, then continues executions.
   * 
   * @see IXMLNodeChecker#check(Node, IXMLNode)
   */
  @Override
  public CheckType.CType check(final Node node, final IXMLNode xmlNode) throws Exception {
    // If not Spring document method return 'false'

    if (!_checked) {
      // The test runs once per checker instance; the first document seen decides for every later
      // node this instance checks.
      synchronized (this) {
        if (!_checked) {
          // _isSpring is written before _checked is set.
          _isSpring = SpringRulesUtil.isSpring(xmlNode.getDocument());
          _checked = true;
        }
      }
    }

    if (!_isSpring) {
      return ICheckerType.FALSE;
    }

    // Subclasses are called only for documents that passed the Spring test.
    return checkNode(node, xmlNode);
  }

  /**
   * Do node checker. Document is already checked in check method.
   * 
   * @see IXMLNodeChecker#check(Node, IXMLNode)
   */
  public abstract CheckType.CType checkNode(final Node node, final IXMLNode xmlNode) throws Exception;
}
