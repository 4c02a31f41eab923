/*
 * Shared base for Java null-pointer rules. getRuleParametersMap extends the inherited parameter
 * map with settings read from the test configuration: one method list under potentialNullReturners
 * and three boolean switches. JavaNpeParametersManager later reads that list back by the same key.
 * getDefaultNullCheckingMethodsValue returns one string of semicolon-terminated entries, each
 * naming a library method and the boolean it returns when given null.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT;

import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.AbstractNullPointerRule;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * Parent of common parameterizable NullPointerExceptions rules.
 */
public abstract class AbstractJavaNullPointerRule extends AbstractNullPointerRule {

  /**
   * This key is also read by JavaNpeParametersManager.createNullReturnersMatcher, so both places
   * must use the same constant.
   */
  public static final String POTENTIAL_NULL_RETURNERS = "potentialNullReturners"; //$NON-NLS-1$

  /**
   * This key and the next two are booleans added to the map in getRuleParametersMap.
   */
  public static final String PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL = "collectionsMethodsCanReturnNull"; //$NON-NLS-1$

  public static final String PARAM_METHODS_CERTAIN_CAN_RETURN_NULL = "methodsCertainCanReturnNull"; //$NON-NLS-1$

  public static final String PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL = "methodsPossibleCanReturnNull"; //$NON-NLS-1$

  protected AbstractJavaNullPointerRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  public String getDefaultPointMessage() {
    // Uses this package's Messages class, not the flow-analysis Messages class that the API rules
    // import.
    return Messages.CodingStandardsFARuleProvider_NPE_POINT;
  }

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    // The superclass map comes first, so the four entries below are added to the inherited
    // parameters rather than replacing them.
    ParameterizableMap result = super.getRuleParametersMap();
    RuleTestConfigParamsReader.addMethodsListParamFromTestConfig(this, result,
        POTENTIAL_NULL_RETURNERS, true);
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig(this, result,
        PARAM_METHODS_CERTAIN_CAN_RETURN_NULL);
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig(this, result,
        PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL);
    RuleTestConfigParamsReader.addBooleanParamFromTestConfig(this, result,
        PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL);
    return result;
  }

  /**
   * Nine entries in a fixed order, each recording what a checking method returns for a null
   * argument. For example, Objects.isNull yields true and Objects.nonNull yields false, so the
   * result of such a call reveals whether its argument was null.
   */
  protected String getDefaultNullCheckingMethodsValue() {
    // each entry: '|'-separated key=value fields, terminated by ';'
    final String isNullVariants = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=true|" //$NON-NLS-1$
        + "name=isNull|" //$NON-NLS-1$
        + "type=java.util.Objects|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    // This entry is the mirror of isNull: the same type and options, but false is returned on
    // null.
    final String nonNullVariants = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=false|" //$NON-NLS-1$
        + "name=nonNull|" //$NON-NLS-1$
        + "type=java.util.Objects|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    // The regex: prefix marks a type pattern. Its (3)? part lets one entry cover StringUtils in
    // both org.apache.commons.lang and org.apache.commons.lang3.
    final String isEmptyVariantsLang = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=true|" //$NON-NLS-1$
        + "name=isEmpty|" //$NON-NLS-1$
        + "type=regex:org.apache.commons.lang(3)?.StringUtils|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    // The negated form of isEmpty, so valueReturnedWhenParameterIsNull is false here.
    final String isNotEmptyVariantsLang = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=false|" //$NON-NLS-1$
        + "name=isNotEmpty|" //$NON-NLS-1$
        + "type=regex:org.apache.commons.lang(3)?.StringUtils|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    // The blank checks follow the same pairing as the empty checks: isBlank is true on null and
    // isNotBlank is false.
    final String isBlankVariantsLang = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=true|" //$NON-NLS-1$
        + "name=isBlank|" //$NON-NLS-1$
        + "type=regex:org.apache.commons.lang(3)?.StringUtils|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    final String isNotBlankVariantsLang = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=false|" //$NON-NLS-1$
        + "name=isNotBlank|" //$NON-NLS-1$
        + "type=regex:org.apache.commons.lang(3)?.StringUtils|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    // Spring hasLength and hasText both return false for null, so a true result implies the
    // argument was not null.
    final String hasLengthVariantsSpring = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=false|" //$NON-NLS-1$
        + "name=hasLength|" //$NON-NLS-1$
        + "type=org.springframework.util.StringUtils|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    final String hasTextVariantsSpring = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=false|" //$NON-NLS-1$
        + "name=hasText|" //$NON-NLS-1$
        + "type=org.springframework.util.StringUtils|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    // Spring ObjectUtils.isEmpty returns true for null; it uses a plain type name, not a regex.
    final String isEmptyVariantsSpring = "active=true|" //$NON-NLS-1$
        + "valueReturnedWhenParameterIsNull=true|" //$NON-NLS-1$
        + "name=isEmpty|" //$NON-NLS-1$
        + "type=org.springframework.util.ObjectUtils|" //$NON-NLS-1$
        + "paramsn=*|" //$NON-NLS-1$
        + "defsInSubClasses=true|" //$NON-NLS-1$
        + ";"; //$NON-NLS-1$
    // Each entry already ends with its own semicolon, so plain concatenation yields entries back
    // to back with no extra separator.
    return isNullVariants
        + nonNullVariants
        + isEmptyVariantsLang
        + isNotEmptyVariantsLang
        + isBlankVariantsLang
        + isNotBlankVariantsLang
        + hasLengthVariantsSpring
        + hasTextVariantsSpring
        + isEmptyVariantsSpring;
  }

}
