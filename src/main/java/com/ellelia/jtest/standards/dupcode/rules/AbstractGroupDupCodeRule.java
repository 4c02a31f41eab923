/*
 * Base for group-level duplicate-code rules, which registers and reads a minimum chunk size plus
 * nine boolean ignore options, each stored in the test configuration under the rule's own key.
 * AbstractDupCodeRule.initRule calls initDefaults and then initSettings, so the defaults are set
 * before initSettings copies the stored values into fields. Subclasses in this package read those
 * fields through the package-private getters, and DUPC passes the chunk size on to its
 * implementation.
 */
package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.standards.dupcode.JtestDupCodeRuleTemplate;

/**
 * Common parent class for group level DupCode rules.
 */
/* package */abstract class AbstractGroupDupCodeRule extends AbstractDupCodeRule {

  /* default value for minimum chunk data duplicate size */
  public static final int DEFAULT_CHUNK_DATA_SIZE = 80;

  /**
   * Each name is a parameter suffix; getParameterKey prefixes it with the rule id and a dot,
   * giving keys such as <rule id>.IGNORE_ID, so every rule keeps its own copy of each option.
   */
  public static final String IGNORE_ID = "IGNORE_ID"; //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_ID = false;

  public static final String IGNORE_ID_IN_DECL = "IGNORE_ID_IN_DECL"; //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_ID_IN_DECL = false;

  public static final String IGNORE_CONSTANT_IN_DECL = "IGNORE_CONSTANT_IN_DECL"; //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_CONSTANT_IN_DECL = false;

  public static final String IGNORE_ID_IN_REF = "IGNORE_ID_IN_REF"; //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_ID_IN_REF = false;

  public static final String IGNORE_CONSTANT_IN_REF = "IGNORE_CONSTANT_IN_REF"; //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_CONSTANT_IN_REF = false;

  public static final String IGNORE_LITERAL = "IGNORE_LITERAL"; //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_LITERAL = false;

  public static final String IGNORE_NUM_LITERAL = "IGNORE_NUM_LITERAL"; //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_NUM_LITERAL = false;

  public static final String IGNORE_BOOL_LITERAL = "IGNORE_BOOL_LITERAL"; //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_BOOL_LITERAL = false;

  /**
   * Unlike the ignore options, CHUNK_DATA has no DEFAULT_ constant beside it; its default is
   * DEFAULT_CHUNK_DATA_SIZE.
   */
  public static final String CHUNK_DATA = "CHUNK_DATA";
  public static final String IGNORE_DEPRECATED_METHOD = "IGNORE_DEPRECATED_METHOD";
  public static final boolean DEFAULT_IGNORE_DEPRECATED_METHOD = true;
  
  /**
   * These initial true values hold only until initSettings runs; after initRule, every field
   * mirrors the test configuration, whose registered defaults are false for all but the
   * deprecated-method option.
   */
  private boolean _ignoreIdInDecl = true;
  private boolean _ignoreConstantIdDecl = true;
  private boolean _ignoreIdInRef = true;
  private boolean _ignoreConstantInRef = true;
  private boolean _ignoreId = true;
  private boolean _ignoreLiteral = true;
  private boolean _ignoreNumLiteral = true;
  private boolean _ignoreBoolLiteral = true;
  /**
   * Stays 0 until initSettings reads CHUNK_DATA.
   */
  private int _minimumChunkSize;
  private boolean _ignoreDeprecatedMethod = true;

  public AbstractGroupDupCodeRule(JtestDupCodeRuleTemplate template) {
    super(template);
  }

  /** {@inheritDoc} */
  @Override
  public void initDefaults(final ITestConfigurationFacade testConfiguration) {
    // The chunk size defaults to 80, and every ignore option registered here defaults to false,
    // except the deprecated-method option, which defaults to true.
    testConfiguration.setDefault(getParameterKey(CHUNK_DATA), DEFAULT_CHUNK_DATA_SIZE);
    testConfiguration.setDefault(getParameterKey(IGNORE_ID_IN_DECL), DEFAULT_IGNORE_ID_IN_DECL);
    testConfiguration.setDefault(getParameterKey(IGNORE_CONSTANT_IN_DECL), DEFAULT_IGNORE_CONSTANT_IN_DECL);
    testConfiguration.setDefault(getParameterKey(IGNORE_ID_IN_REF), DEFAULT_IGNORE_ID_IN_REF);
    testConfiguration.setDefault(getParameterKey(IGNORE_CONSTANT_IN_REF), DEFAULT_IGNORE_CONSTANT_IN_REF);
    testConfiguration.setDefault(getParameterKey(IGNORE_ID), DEFAULT_IGNORE_ID);
    testConfiguration.setDefault(getParameterKey(IGNORE_LITERAL), DEFAULT_IGNORE_LITERAL);
    testConfiguration.setDefault(getParameterKey(IGNORE_NUM_LITERAL), DEFAULT_IGNORE_NUM_LITERAL);
    testConfiguration.setDefault(getParameterKey(IGNORE_BOOL_LITERAL), DEFAULT_IGNORE_BOOL_LITERAL);
    testConfiguration.setDefault(getParameterKey(IGNORE_DEPRECATED_METHOD), DEFAULT_IGNORE_DEPRECATED_METHOD);
  }

  /** {@inheritDoc} */
  @Override
  protected void initSettings() {
    // Must run after initDefaults, which initRule guarantees; on a rule never given preferences,
    // the lookup fails with a NullPointerException.
    _minimumChunkSize = getIntStoreValue(CHUNK_DATA);
    _ignoreIdInDecl = getBooleanStoreValue(IGNORE_ID_IN_DECL);
    _ignoreConstantIdDecl = getBooleanStoreValue(IGNORE_CONSTANT_IN_DECL);
    _ignoreIdInRef = getBooleanStoreValue(IGNORE_ID_IN_REF);
    _ignoreConstantInRef = getBooleanStoreValue(IGNORE_CONSTANT_IN_REF);
    _ignoreId = getBooleanStoreValue(IGNORE_ID);
    _ignoreLiteral = getBooleanStoreValue(IGNORE_LITERAL);
    _ignoreNumLiteral = getBooleanStoreValue(IGNORE_NUM_LITERAL);
    _ignoreBoolLiteral = getBooleanStoreValue(IGNORE_BOOL_LITERAL);
    _ignoreDeprecatedMethod = getBooleanStoreValue(IGNORE_DEPRECATED_METHOD);
  }

  /**
   * Package-private accessors read by the group rule implementations in this package; each returns
   * the value cached by initSettings.
   */
  boolean isIgnoreIdInDecl() {
    return _ignoreIdInDecl;
  }

  boolean isIgnoreConstantIdDecl() {
    return _ignoreConstantIdDecl;
  }

  boolean isIgnoreIdInRef() {
    return _ignoreIdInRef;
  }

  boolean isIgnoreConstantInRef() {
    return _ignoreConstantInRef;
  }

  boolean isIgnoreId() {
    return _ignoreId;
  }

  boolean isIgnoreLiteral() {
    return _ignoreLiteral;
  }

  boolean isIgnoreNumLiteral() {
    return _ignoreNumLiteral;
  }

  boolean isIgnoreBoolLiteral() {
    return _ignoreBoolLiteral;
  }

  /**
   * DUPC hands this value to GroupDupCodeImpl as the minimum chunk size.
   */
  int getMinimumChunkSize() {
    return _minimumChunkSize;
  }
  
  /**
   * Protected, unlike the other getters; DUPC's implementation checks it in isValidDuplication.
   */
  protected boolean isIgnoreDeprecatedMethod() {
    return _ignoreDeprecatedMethod;
  }
}
