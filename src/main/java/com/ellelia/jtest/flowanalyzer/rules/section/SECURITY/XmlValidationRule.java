/*
 * Describes the XML validation rule: it supplies its error pattern and default messages and
 * creates an XmlValidationRuleEnforcer over a model stream from a bundled resource. Each instance
 * opens that stream once, when it is created, and every enforcer from getEnforcer receives the
 * same array.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

public class XmlValidationRule extends CompositeRule {

  /**
   * Opened during instance construction, so the bundled model must be available whenever the rule
   * is created.
   */
  private InputStream[] _modelUrls =
    new InputStream[] {FABuiltinRulesProvider.getModelStream("bd-security-xmlval.xml")}; //$NON-NLS-1$

  /**
   * Constructor
   *
   * @param sAnalyzerId
   *            Analyzer Id
   * @param ruleDescription
   *            IRuleDescription
   */
  public XmlValidationRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  @Override
  public String[] getErrorMessagePatterns() {
    return new String[] { Messages.XMLVAL_ERROR_MESSAGE };
  }

  @Override
  public IRuleEnforcer getEnforcer(ParameterizableMap params) {
    // The stream array is passed as is, not reopened, so every enforcer built by this rule shares
    // the same streams.
    return new XmlValidationRuleEnforcer(params, this, _modelUrls);
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.XMLVAL_DEFAULT_POINT_MESSAGE;
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.PATH_START_POINT;
  }

}
