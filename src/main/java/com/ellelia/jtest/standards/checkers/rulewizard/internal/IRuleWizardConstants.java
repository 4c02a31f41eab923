/*
 * Shared names for rule files and command-line options: the rule file suffix and the flags for the
 * rule directory, dictionary directories and help port.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

public interface IRuleWizardConstants {

  /**
   * Both fields are compile-time constants, so the forward reference still gives ".rule".
   */
  public static final String RULE_FILE_EXT = "." + IRuleWizardConstants.RULE_EXTENSION;
  public static final String RULE_EXTENSION = "rule";
  public static final String PARAM_RULE_DIR = "-ruledir";
  public static final String PARAM_DICTIONARY_DIRECTORIES = "-dictionaryDirectories";
  public static final String PARAM_HELP_PORT = "-helpport";

}
