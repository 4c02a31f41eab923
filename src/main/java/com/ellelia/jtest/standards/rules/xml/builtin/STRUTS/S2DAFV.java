/*
 * Reports a field-validator type that repeats an earlier one under the same field element in files
 * matching *-validation.xml. build chains four stages: DocumentChecker filters by file name,
 * ValidatorsRootChecker requires a validators element, and FieldChecker selects field elements.
 * FieldError then scans each field's direct children. A fresh set is built per field, so the same
 * type used in two different fields is not reported.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STRUTS: Duplicate field-validator types shouldn't exist in the same field of *-validation.xml
 */
public class S2DAFV extends XMLRule {
  /**
   * Uses the local name, so a namespace prefix on the tag does not matter; any other root returns
   * FALSE.
   */
  private static final class ValidatorsRootChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node node, IXMLNode xmlnode) {
      IXMLElement root = (IXMLElement) xmlnode;
      IXMLName tagname = root.getTagName();
      if (tagname != null && "validators".equals(tagname.getLocalName())) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  private static final class FieldChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node node, IXMLNode xmlnode) {
      IXMLElement element = (IXMLElement) xmlnode;
      IXMLName tagname = element.getTagName();
      if (tagname != null && "field".equals(tagname.getLocalName())) {
        return ICheckerType.TRUE;
      }
      // Non-field elements get DONT_CARE rather than FALSE.
      return ICheckerType.DONT_CARE;
    }
  }

  private static final class DocumentChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node node, IXMLNode javanode) {
      IXMLDocument doc = (IXMLDocument) javanode;
      // Only documents whose file name matches the glob pass; all others return FALSE.
      if (isValidGlobExp("*-validation.xml", doc.getFileName(), false)) {
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }

  public S2DAFV(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(@SuppressWarnings("unchecked") Node head_node) {
    Node<IXMLNode, IXMLDocument> root = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    Node<IXMLNode, IXMLDocument> field = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.setNodeChecker(new DocumentChecker());
    head_node.next(root);
    root.setNodeChecker(new ValidatorsRootChecker());
    root.next(field);
    field.setNodeChecker(new FieldChecker());
    field.setErrorDisplay(new FieldError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXMLNodeType.DOCUMENT};
  }

  private final class FieldError implements IXMLErrorDisplay {
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      // The field element is taken from the node's current java node rather than from the xmlnodes
      // list.
      IXMLElement field = (IXMLElement) node.getCurrentJavaNode();
      IXMLElement[] children = field.getChildElements();
      Set<String> validatorTypeSet = new HashSet<String>();
      List<JtestError> errors = new ArrayList<JtestError>();
      // The first use of a type is kept and each later use is reported at its own value. For
      // example, types required, email, required, required give two errors. Comparison is
      // case-sensitive.
      for (int i = 0; i < children.length; i++) {
        IXMLElement fieldValidator = children[i];
        IXMLName tagname = fieldValidator.getTagName();
        // Children other than field-validator, and those lacking a type attribute, are skipped.
        if (tagname != null && "field-validator".equals(tagname.getLocalName())) {
          IXMLAttribute attr = fieldValidator.findAttributeWithValue("type");
          if (attr != null) {
            String validatorType = attr.getValue().getName();
            if (validatorTypeSet.contains(validatorType)) {
              errors.add(new JtestError(getPosition(attr.getValue()), getErrorMessage(1, new Object[] { validatorType })));
            } else {
              validatorTypeSet.add(validatorType);
            }
          }
        }
      }
      return toJtestErrorArray(errors);
    }
  }
}
