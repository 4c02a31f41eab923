/*
 * Defines the safe-serialization security rule and connects it to its enforcer. The constructor
 * opens one built-in model stream, and getEnforcer passes that same stream array to each enforcer
 * it creates. getRuleParametersMap adds four test-config parameters to the inherited map on its
 * first call: two boolean flags, a method list and a type list. getErrorMessagePatterns supplies
 * three message patterns, in a fixed order that the enforcer relies on when it reports violations.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class SafelySerializeSensitiveDataRule extends CompositeRule {

  /**
   * Created once in the constructor and passed unchanged to every enforcer built by getEnforcer.
   */
  private final InputStream[] _modelUrls;

  /**
   * Cache filled on the first getRuleParametersMap call; while it is null, the map has not been
   * built yet.
   */
  private ParameterizableMap _parametersMap = null;

  public static final String TO_STRING__METHOD_SENSITIVE = "toStringMethodSensitive";

  public static final String ENV_SYSTEM_SENSITIVE = "environmentVariablesAndSystemPropertiesSensitive";

  public static final String USER_METHODS_SENSITIVE = "userMethodsSensitive";

  public static final String TYPES_SENSITIVE = "typesSensitive";

  public SafelySerializeSensitiveDataRule(String analyzerId, IRuleDescription desc) {
    super(analyzerId, desc);
    _modelUrls = new InputStream[] { FABuiltinRulesProvider.getModelStream("bd-security-sssd.xml") };
  }

  public String getDefaultCauseMessage() {
    return Messages.PATH_START_POINT;
  }

  public String getDefaultPointMessage() {
    return Messages.SSSD_POINT;
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // The order is a contract: the enforcer reads index 0 for unsigned data, 1 for signed but
    // unsealed data and 2 for a sensitive type.
    return new String[] {
        Messages.SSSD_MESSAGE_NOT_SIGNED, Messages.SSSD_MESSAGE_NOT_SEALED,
        Messages.SSSD_MESSAGE_SENSITIVE_TYPE };
  }

  public IRuleEnforcer getEnforcer(ParameterizableMap parameters) {
    return new SafelySerializeSensitiveDataRuleEnforcer(parameters, this, _modelUrls);
  }

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    // Built only once, so each test-config parameter is added a single time and later calls return
    // the same map instance.
    if (_parametersMap == null) {
      _parametersMap = super.getRuleParametersMap();
      RuleTestConfigParamsReader.addBooleanParamFromTestConfig(this, _parametersMap, TO_STRING__METHOD_SENSITIVE);
      RuleTestConfigParamsReader.addBooleanParamFromTestConfig(
          this,
          _parametersMap,
          ENV_SYSTEM_SENSITIVE);
      RuleTestConfigParamsReader.addMethodsListParamFromTestConfig(
          this,
          _parametersMap,
          USER_METHODS_SENSITIVE,
          false);
      RuleTestConfigParamsReader.addListParamFromTestConfig(this, _parametersMap, TYPES_SENSITIVE, false);
    }
    return _parametersMap;
  }

}
