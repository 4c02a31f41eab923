package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.dupcode.DupCodeAnalysisPreferences;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.util.RegExpValidator;
import com.ellelia.xtest.dupcode.api.IDupCodeRule;
import com.ellelia.xtest.results.api.IDupCodeViolation;

/**
 * Common class for all DupCode rules. Individual rule's parameters are read from the test configuration.
 * @see DupCodeAnalysisPreferences
 */
public abstract class AbstractDupCodeRule implements IDupCodeRule, IRuleImplementation {

  /** Rule template */
  private final JtestDupCodeRuleTemplate _template;

  /** Preferences the rule was initialized with */
  private DupCodeAnalysisPreferences _preferences;

  /**
   * Creates the rule.
   * @param template metadata object for the rule
   */
  protected AbstractDupCodeRule(JtestDupCodeRuleTemplate template) {
    _template = template;
  }

  /** {@inheritDoc} */
  public String getLanguageId() {
    return "java";
  }

  /** Builds the configuration key of a rule parameter: the rule id, a dot and the parameter key. */
  protected String getParameterKey(final String sParamKey) {
    // Example: a rule with id R and the key CHUNK_DATA reads the configuration key "R.CHUNK_DATA".
    return this.getId() + '.' + sParamKey;
  }

  /** {@inheritDoc}
   * <p>the id of the rule is the complete id of its template.*/
  public String getId() {
    // Parameter keys are built from this id, so changing the template id changes which
    // configuration entries the rule reads.
    return _template.getCompleteId();
  }

  /**
   * Retrieve a boolean value from the test configuration for a rule parameter.
   * @param sKey rule-specific key
   * @return the value from the test configuration
   */
  protected boolean getBooleanStoreValue(final String sKey) {
    // Preferences are set only by initRule. Before that call, these getters throw
    // NullPointerException.
    return getPreference().getTestConfiguration().getBoolean(getParameterKey(sKey));
  }

  /**
   * Retrieve an integer value from the test configuration for a rule parameter.
   * @param sKey rule-specific key
   * @return the value from the test configuration
   */
  protected int getIntStoreValue(final String sKey) {
    return getPreference().getTestConfiguration().getInt(getParameterKey(sKey));
  }

  /**
   * Retrieve a string value from the test configuration for a rule parameter.
   * @param sKey rule-specific key
   * @return the value from the test configuration
   */
  protected String getStringStoreValue(final String sKey) {
    return getPreference().getTestConfiguration().getString(getParameterKey(sKey));
  }

  /**
   * Initialize the default values in the test configuration, so that they will be written as part of the
   * configuration.
   * @param testConfiguration the configuration to set the defaults in
   */
  protected abstract void initDefaults(ITestConfigurationFacade testConfiguration);

  /**
   * Initialize the setting field(s) from the test configuration.
   */
  protected abstract void initSettings();

  /** {@inheritDoc} */
  public void initRule(DupCodeAnalysisPreferences preferences) {
    // Preferences must be stored first, because both steps below read through them. Defaults are
    // written before settings are read, so unset keys pick up the defaults.
    _preferences = preferences;
    initDefaults(_preferences.getTestConfiguration());
    initSettings();
  }

  /** Get dup code analysis preference. */
  private DupCodeAnalysisPreferences getPreference() {
    return _preferences;
  }

  /** Retrieve the rule template, this is for extending classes */
  protected JtestDupCodeRuleTemplate getRuleTemplate() {
    return _template;
  }

  /** {@inheritDoc} */
  public IDupCodeViolation[] filterViolations(final IDupCodeViolation[] aViolations) {
    // By default, every violation is passed through unchanged. Subclasses may override this to
    // drop some.
    return aViolations;
  }

  /**
   * Convenience method to call public static method elsewhere.
   * @param reg_exp the regular expression
   * @param name the name to report with
   * @param ignore_case whether case is ignored
   * @return if regular expression is valid
   */
  public static final boolean isValidRegExp(final String reg_exp, final String name, final boolean ignore_case) {
    return RegExpValidator.isValidRegExp(reg_exp, name, ignore_case);
  }

  /**
   * Convenience method to call public static method elsewhere.
   * @param binding the binding to check
   * @return whether the binding is null, or not
   */
  public static final boolean isNullBinding(final IXBinding binding) {
    return XASTNodeUtil.isNullBinding(binding);
  }
}
