/*
 * Flags XML elements that configure weak hashing. It covers a bean whose class, alone or together
 * with its constructor-arg values, matches configured entries, and a password-encoder element
 * whose hash attribute names a configured algorithm. build fills the three parameter fields from
 * the rule's configuration stores and installs a lambda checker on the element head node; the
 * checker reads those fields, so it depends on build having run first. For each element, the
 * checker picks the bean path or the password-encoder path by local name. On a match it stores one
 * error under the node's "ERRORS" attribute and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.DuoListModel;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class AISSAXML extends AbstractXMLParameterizedRule {

  /**
   * Only XML elements are handed to the checker; non-element nodes are also rejected inside the
   * checker itself.
   */
  private static final int[] HEAD_NODES = new int[] {IXMLNodeType.XML_ELEMENT};

  //======================================================================
  // Configuration stores
  //======================================================================

  private static final String RULE_CONFIGURATION_TABLE_PASSWORD_ENCODER = "PASSWORD_ENCODER_INSECURE";
  private static final String RULE_CONFIGURATION_TABLE_BEAN_CLASS = "BEAN_CLASS_INSECURE";
  /**
   * Parsed by DuoListModel into a map from a bean class name to the constructor argument values
   * that make that class insecure.
   */
  private static final String RULE_CONFIGURATION_DUO_TABLE_BEAN_CLASS = "BEAN_CLASS_ALG_INSECURE";

  /**
   * The single-column tables hold their value in column 0.
   */
  private static final int ALGORITHM_NAME_INDEX = 0;

  /**
   * Message index passed to getErrorMessage for bean findings; password-encoder findings use index
   * 2.
   */
  private static final int BEAN_CONFIGURATION_ERROR_MESSAGE_INDEX = 1;

  private static final int PASSWORD_ENCODER_CONFIGURATION_ERROR_MESSAGE_INDEX = 2;

  //======================================================================
  // XML elements and attributes names
  //======================================================================

  private static final String HASH = "hash";
  private static final String CONSTRUCTOR_ARG_ELEMENT = "constructor-arg";
  private static final String BEAN = "bean";
  private static final String PASSWORD_ENCODER = "password-encoder";

  /*
   * Store elements read from configuration.
   */
  private Set<String> _beanClassParameters;
  /**
   * Keyed by the class attribute value exactly as written in the bean element.
   */
  private Map<String, List<String>> _beanClassAndAlgorithmsParameters;
  private Set<String> _passwordEncoderParameters;

  public AISSAXML(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXMLNode, IXMLDocument> headNode) {
    // All three fields are reassigned on every build, so they always reflect the current store
    // values.
    this._passwordEncoderParameters = readTableParameters(RULE_CONFIGURATION_TABLE_PASSWORD_ENCODER, ALGORITHM_NAME_INDEX);
    this._beanClassParameters = readTableParameters(RULE_CONFIGURATION_TABLE_BEAN_CLASS, ALGORITHM_NAME_INDEX);
    this._beanClassAndAlgorithmsParameters = (new DuoListModel()).load(getStringStoreValue(RULE_CONFIGURATION_DUO_TABLE_BEAN_CLASS)).getMap();

    headNode.setNodeChecker(getNodeChecker());
    headNode.setErrorDisplay(new DefaultXmlErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Loads the stored string into a one-text-column table and collects the given column's cell
   * strings into a set, so duplicate rows collapse to one entry.
   */
  private Set<String> readTableParameters(String sTableName, int iColumnIndex) {
    TableModel passwordEncoderTableModel = (new TableModel(new TableColumnModel[] {
        new TableColumnTextModel()
    })).load(getStringStoreValue(sTableName));

    return passwordEncoderTableModel.getTableRows().stream()
        .map(row -> row.getCell(iColumnIndex))
        .map(TableCellModel::getStringValue)
        .collect(Collectors.toSet());
  }

  private INodeChecker<IXMLNode, IXMLDocument> getNodeChecker() {
    return (node, xmlNode) -> {
      JtestError error = null;

      // only elements are checked
      if (xmlNode.getNodeType() != IXMLNodeType.XML_ELEMENT) return ICheckerType.FALSE;

      IXMLElement ixmlElement = (IXMLElement) xmlNode;

      // A bean element never reaches the password-encoder test, and at most one error is created
      // per element.
      if (isBeanElement(ixmlElement)) {
        if (isBeanWrongConfigured(ixmlElement)) {
          error = createError(ixmlElement, BEAN_CONFIGURATION_ERROR_MESSAGE_INDEX);
        }
      } else if (isPasswordEncoderElement(ixmlElement)) {
        if (isPasswordEncoderWrongConfigured(ixmlElement)) {
          error = createError(ixmlElement, PASSWORD_ENCODER_CONFIGURATION_ERROR_MESSAGE_INDEX);
        }
      }

      if (error != null) {
        // The attribute holds a one-element list, replacing any previous value under "ERRORS".
        node.setAttribute("ERRORS", Collections.singletonList(error));
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    };
  }

  private JtestError createError(INode node, int index) {
    String sErrorMessage = getErrorMessage(index);
    return new JtestError(getPosition(node), sErrorMessage);
  }

  private boolean isBeanElement(IXMLElement ixmlElement) {
    String sElementName = getElementName(ixmlElement);
    return BEAN.equals(sElementName);
  }

  private boolean isPasswordEncoderElement(IXMLElement ixmlElement) {
    String sElementName = getElementName(ixmlElement);

    // Matched by suffix on the local name, so any local name ending in "password-encoder", such as
    // "custom-password-encoder", is checked as well.
    if (sElementName != null && sElementName.endsWith(PASSWORD_ENCODER)) {
      return true;
    }

    return false;
  }

  /**
   * Strips any namespace prefix, e.g. "sec:bean" becomes "bean"; with no colon, lastIndexOf gives
   * -1 and substring(0) keeps the whole name, and a null name becomes "".
   */
  private String getElementName(IXMLElement ixmlElement) {
    String sElementName = ixmlElement.getName();
    return sElementName == null ? "" : sElementName.substring(sElementName.lastIndexOf(":") + 1);
  }

  /**
   * With no constructor-arg values, only the single-column class table decides. Otherwise only the
   * class-to-values map decides: for map X -> [A, B] and arguments {B, C}, the bean is flagged,
   * while a class missing from the map is never flagged.
   */
  private boolean isBeanWrongConfigured(IXMLElement ixmlElement) {
    IXMLAttribute ixmlClassAttribute = ixmlElement.findAttribute("class");
    if (ixmlClassAttribute == null) return false;

    String sClassFQN = ixmlClassAttribute.getValue().getName();
    Set<String> valuesOfBeanConstructor = getValuesOfBeanConstructor(ixmlElement);

    if (valuesOfBeanConstructor.isEmpty()) {
      return _beanClassParameters.contains(sClassFQN);
    }

    List<String> classConstructorArguments = _beanClassAndAlgorithmsParameters.getOrDefault(sClassFQN, Collections.emptyList());
    if (classConstructorArguments.isEmpty()) return false;
    return classConstructorArguments.stream().anyMatch(valuesOfBeanConstructor::contains);
  }

  private boolean isPasswordEncoderWrongConfigured(IXMLElement ixmlElement) {
    // Without a hash attribute there is nothing to compare, so the element passes.
    IXMLAttribute hashAttribute = ixmlElement.findAttribute(HASH);
    if (hashAttribute == null) return false;

    String sHashAlgorithmName = hashAttribute.getValue().getName();
    return _passwordEncoderParameters.contains(sHashAlgorithmName);
  }

  /**
   * Collects the value attributes of constructor-arg children; children without a value attribute
   * are dropped by the nonNull filter.
   */
  private Set<String> getValuesOfBeanConstructor(IXMLElement ixmlElement) {
    return Arrays.stream(ixmlElement.getChildElements())
        .filter(this::filterConstructorArgElements)
        .map(this::getValueAttribute)
        .filter(Objects::nonNull)
        .map(IXMLAttribute::getValue)
        .map(IXMLAttributeValue::getName)
        .collect(Collectors.toSet());
  }

  /**
   * Tests the full name by suffix, so prefixed forms such as "b:constructor-arg" also count.
   */
  private boolean filterConstructorArgElements(IXMLElement ixmlElement) {
    String sElementName = ixmlElement.getName();

    if (sElementName != null && sElementName.endsWith(CONSTRUCTOR_ARG_ELEMENT)) {
      return true;
    }

    return false;
  }

  private IXMLAttribute getValueAttribute(IXMLElement ixmlElement) {
    return ixmlElement.findAttribute("value");
  }
}
