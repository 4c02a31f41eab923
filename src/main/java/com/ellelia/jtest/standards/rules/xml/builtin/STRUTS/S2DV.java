/*
 * Reports repeated name values among the child elements of the validators root in a file named
 * exactly validators.xml. build chains a document head node, filtered by DocumentChecker, to a
 * root element node filtered by ValidatorsRootChecker. The error display sits on the root node
 * itself, so the whole scan happens in a single ValidatorsError call per matched root.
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
 * STRUTS: Validator name should be unique in validators.xml 
 */
public class S2DV extends XMLRule {
  private static final class ValidatorsRootChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node node, IXMLNode xmlnode) {
      IXMLElement root = (IXMLElement) xmlnode;
      IXMLName tagname = root.getTagName();
      // Matches on the local name, so a namespace prefix is ignored; any other root returns FALSE.
      if (tagname != null && "validators".equals(tagname.getLocalName())) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  private static final class DocumentChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node node, IXMLNode javanode) {
      IXMLDocument doc = (IXMLDocument) javanode;
      // The file name must equal validators.xml exactly, including case.
      if ("validators.xml".equals(doc.getFileName())) {
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }

  public S2DV(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(@SuppressWarnings("unchecked") Node head_node) {
    Node<IXMLNode, IXMLDocument> root = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
    head_node.setNodeChecker(new DocumentChecker());
    head_node.next(root);
    root.setNodeChecker(new ValidatorsRootChecker());
    root.setErrorDisplay(new ValidatorsError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXMLNodeType.DOCUMENT};
  }

  private final class ValidatorsError implements IXMLErrorDisplay {
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception {
      IXMLElement root = (IXMLElement) node.getCurrentJavaNode();
      IXMLElement[] validators = root.getChildElements();
      List<JtestError> errors = new ArrayList<JtestError>();
      Set<String> dupValidatorSet = new HashSet<String>();
      // Every child element is checked whatever its tag. The first holder of a name is kept and
      // each later one is reported; for example, names a, b, a, a give two errors at the last two
      // values.
      for (int i = 0; i < validators.length; i++) {
        IXMLElement ve = validators[i];
        // Children without a name attribute are skipped and never count toward duplicates.
        IXMLAttribute attr = ve.findAttributeWithValue("name");
        if (attr != null) {
          String validatorName = attr.getValue().getName();
          if (dupValidatorSet.contains(validatorName)) {
            errors.add(new JtestError(getPosition(attr.getValue()), getErrorMessage(1, new Object[] { validatorName })));
          } else {
            dupValidatorSet.add(validatorName);
          }
        }
      }
      // Returns the collected errors; the list is empty when no name repeats.
      return toJtestErrorArray(errors);
    }
  }
}
