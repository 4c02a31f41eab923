package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Spring has introduced the p namespace, which identifies bean properties using a shortcut syntax. This can be used to
 * replace a very verbose <property> declaration with an XML attribute, with the declaration being made as part of the
 * <bean> element.<br>
 * The reason for XML rule is whether this definition can be declared in the way specified by the user.<br>
 * 
 */
public class PROPLIMIT extends AbstractXMLParameterizedRule {
  /**
   * Flag which informs the rule whether the p namespace property syntax (P) is allowed.
   */
  private boolean _allowPNamespacePropertyParam;

  /**
   * Flag which informs the rule whether the shortcut property syntax is allowed.
   */
  private boolean _allowShortcutPropertyParam;

  /**
   * Flag which informs the rule whether the long way of property syntax is allowed.
   */
  private boolean _allowLongPropertyParam;

  /**
   * Each build rereads the three flags; with all of them false the allowed list stays empty and
   * every property found in a bean is reported.
   */
  public static final String ALLOW_PNAMESPACE_PROPERTY_NAME = "ALLOW_PNAMESPACE";

  public static final String ALLOW_SHORTCUT_PROPERTY_NAME = "ALLOW_SHORTCUT";

  public static final String ALLOW_LONG_PROPERTY_NAME = "ALLOW_LONG";

  public static final boolean ALLOW_PNAMESPACE_PROPERTY_DEFAULT = true;

  public static final boolean ALLOW_SHORTCUT_PROPERTY_DEFAULT = true;

  public static final boolean ALLOW_LONG_PROPERTY_DEFAULT = true;

  /**
   * Property source types that are allowed by the user.
   */
  private final List<SpringPropertyNode.PropertySourceType> _allowPropertyTypes = new ArrayList<SpringPropertyNode.PropertySourceType>(3);

  /**
   * The class constructor.
   * 
   * @param ruleTemplate - the parameterized parameter.
   */
  public PROPLIMIT(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node headNode) {
    headNode.setNodeChecker(new SpringLocalChecker());
    headNode.setErrorDisplay(new DefaultXmlErrorDisplay());

    // Prepare collection of allowed property types and local variables
    _allowPropertyTypes.clear();
    // The allowed list was cleared just above, so types allowed by an earlier build do not linger
    // when the parameters change.
    this._allowLongPropertyParam = getBooleanStoreValue(ALLOW_LONG_PROPERTY_NAME);
    this._allowPNamespacePropertyParam = getBooleanStoreValue(ALLOW_PNAMESPACE_PROPERTY_NAME);
    this._allowShortcutPropertyParam = getBooleanStoreValue(ALLOW_SHORTCUT_PROPERTY_NAME);

    if (this._allowPNamespacePropertyParam) {
      this._allowPropertyTypes.add(SpringPropertyNode.PropertySourceType.PNAMESPACE);
    }
    if (this._allowShortcutPropertyParam) {
      this._allowPropertyTypes.add(SpringPropertyNode.PropertySourceType.SHORT_WAY);
    }
    if (this._allowLongPropertyParam) {
      this._allowPropertyTypes.add(SpringPropertyNode.PropertySourceType.LONG_WAY);
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.XML_ELEMENT };
  }

  /**
   * Checker implementation.
   */
  private final class SpringLocalChecker extends SpringXmlNodeChecker {
    public SpringLocalChecker() {}

    public CheckType.CType checkNode(final Node node, final IXMLNode xmlNode) {
      IXMLElement xmlElement;
      // Errors are collected per bean, so one bean node carries every offending property it
      // declares.
      final List<JtestError> errors = new ArrayList<JtestError>();

      xmlElement = (IXMLElement)xmlNode;

      // Elements that are not beans produce no errors and the checker returns FALSE.
      if (SpringRulesUtil.isBean(xmlElement)) {
        final List<SpringPropertyNode> properties = SpringRulesUtil.getAllPropertyFromBean(xmlElement);

        for (final SpringPropertyNode property : properties) {
          // If the property's source type is not in the allowed collection then display error.
          if (!PROPLIMIT.this._allowPropertyTypes.contains(property.getSourceType())) {
            // The error points at the property's own node, the p-namespace attribute or the
            // property element, not at the bean tag.
            errors.add(new JtestError(getPosition(property.getPlace()), getErrorMessage(1)));
          }
        }
      }

      // Mark error
      if (errors.size() > 0) {
        // All errors for this bean go under the single "ERRORS" attribute; TRUE is returned only
        // when at least one was found.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
}
