package com.ellelia.jtest.standards.rules.xml.builtin.SPRING;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlSingleErrorDisplay;
import com.ellelia.jtest.util.cf.CF;

/**
 * Id names and class names are not equal.<br>
 * The standard conventions for the bean id prescribes to the developer that the identifier of this bean should be
 * lowerCamelCased in accord with the name of the class used for the type of the bean<br>
 * This rule detect situation when id have no name java convention.<br>
 * Check provided<br>
 * Different first char in id attribute and name of the class<br>
 * Problem with name camel case<br>
 * <bean id=&quot;GreatPerson&quot; class=&quot;com.example.GreatPerson&quot;/><br>
 */
public class SPRNAM extends XMLRule {

  /**
   * Class constructor accepting attributes taken from ruleTemplate object.
   * 
   * @param ruleTemplate rule attributes taken from temnplate.
   */
  public SPRNAM(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new BeanNameChecker());
    head_node.setErrorDisplay(new DefaultXmlSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXMLNodeType.OPEN_TAG };
  }

  /**
   * Make all checking and change state.
   */
  private final class BeanNameChecker extends SpringXmlNodeChecker {
    public BeanNameChecker() {/* empty */}

    public CheckType.CType checkNode(final Node node, final IXMLNode xmlNode) {
      IXMLOpenTag openTagNode;

      openTagNode = (IXMLOpenTag)xmlNode;

      // If tag name is bean :
      if ("bean".equals(openTagNode.getTagName().getName())) {
        // A bean without a class attribute cannot be compared, so it is never reported.
        final IXMLAttribute classAttribute = openTagNode.findAttributeWithValue("class");
        if (classAttribute == null) {
          return ICheckerType.FALSE;
        }

        String sClassName = classAttribute.getValue().getName();
        if (sClassName == null) {
          return ICheckerType.FALSE;
        }

        // Use the class name without package
        sClassName = CF.plainClassname(sClassName);

        // Beans without an id are not checked; a name attribute alone is never compared.
        final IXMLAttribute idAttribute = openTagNode.findAttributeWithValue("id");
        if (idAttribute != null) {
          // Check naming convention for this attribute.
          return checkNaming(idAttribute, sClassName, node);
        }
      }
      return ICheckerType.FALSE;
    }

    private void addErrorAttribute(final IXMLAttributeValue attribute, final Node node) {
      // Only one error is kept per node, under "ERROR", positioned on the attribute value rather
      // than on the tag.
      node.setAttribute("ERROR", new JtestError(getPosition(attribute), getErrorMessage(1)));
    }

    private CheckType.CType checkNaming(final IXMLAttribute attribute, final String sClassName, final Node node) {
      String sName;
      Object[] asName = null;

      if (attribute != null) {
        // The id may list several names separated by ';', ',' or space; only a single-name id is
        // checked, so several names or an empty value are skipped.
        asName = SpringRulesUtil.parseValue(attribute).toArray();

        if (asName.length != 1) {
          return ICheckerType.FALSE;
        }
        sName = (String)asName[0];

        // Unequal length alone is a violation; equal, non-zero lengths also make substring(1)
        // below valid for both strings.
        if ((sName == null) || (sName.length() == 0) || (sName.length() != sClassName.length())) {
          addErrorAttribute(attribute.getValue(), node);
          return ICheckerType.TRUE;
        }

        // The id must start with the class name's first letter in lower case: id "GreatPerson"
        // fails because 'G' is not 'g'.
        if (sClassName.length() > 0) {
          final char first_node = sName.charAt(0);
          final char firstClassName = Character.toLowerCase(sClassName.charAt(0));

          if (firstClassName != first_node) {
            addErrorAttribute(attribute.getValue(), node);
            return ICheckerType.TRUE;
          }
        }

        // The rest must match exactly, case included: "greatperson" fails against "GreatPerson".
        if (!sClassName.substring(1).equals(sName.substring(1))) {
          addErrorAttribute(attribute.getValue(), node);
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
  }
}
