/*
 * Defines the string names used for configuration properties and command-line options, plus the
 * separator and wildcard tokens used to build and read them. Most keys join the "jtest" prefix,
 * DOT and a name, so CONFIGURATION_PROPERTY is "jtest.configuration"; the others are spelled
 * differently, as noted below. Every field is a compile-time constant, so its value is copied into
 * each class that reads it, and a change reaches that class only once it is recompiled.
 * EArgToProperty writes the same keys as its own literals instead of using these fields, so the
 * two must be changed together.
 */
package com.ellelia.jtest.controller.api.configuration;

/**
 * Constants for configuration.
 */
public interface IConfigurationConsts {

  public static final String JTEST   = "jtest";
  public static final String PROPERTIES = "properties";
  public static final String DOT = "."; //$NON-NLS-1$
  public static final char DOT_CHAR = '.';

  public static final String RESOURCE  = "resource";
  public static final String RESOURCE_PROPERTY = JTEST + DOT + RESOURCE;
  public static final String CONFIG = "config";
  public static final String CONFIGURATION  = "configuration";
  public static final String CONFIGURATION_PROPERTY = JTEST + DOT + CONFIGURATION;
  public static final String DATA  = "data";
  public static final String DATA_PROPERTY = JTEST + DOT + DATA;
  @Deprecated
  public static final String LOCALSETTINGS  = "localsettings";
  @Deprecated
  public static final String LOCALSETTINGS_PROPERTY = JTEST + DOT + LOCALSETTINGS;
  public static final String SETTINGS  = "settings";
  public static final String SETTINGS_PROPERTY = JTEST + DOT + SETTINGS;
  public static final String PROPERTY  = "property";
  /**
   * Joins three parts to give "jtest.settings.property", the same key that EArgToProperty.PROPERTY
   * uses.
   */
  public static final String SETTINGS_PROPERTY_PROPERTY = JTEST + DOT + SETTINGS + DOT + PROPERTY;
  public static final String REPORT  = "report";
  /**
   * REPORT_PROPERTY and PUBLISH_PROPERTY have no "jtest" prefix; their values are
   * "report.location" and "report.dtp.publish".
   */
  public static final String REPORT_PROPERTY = REPORT + DOT + "location";
  public static final String PUBLISH  = "publish";
  public static final String PUBLISH_PROPERTY = REPORT + DOT + "dtp" + DOT + PUBLISH;
  public static final String HOME  = "home";
  public static final String HOME_PROPERTY = JTEST + DOT + HOME;

  /**
   * Puts the "jtest" part last, giving "settings.rules.file.jtest", and spells "settings" as a
   * literal with the same text as SETTINGS.
   */
  public static final String SETTINGS_RULES_PROPERTY = "settings" + DOT + "rules" + DOT + "file" + DOT + JTEST;

  /**
   * Deprecated - replaced by jtest.home
   */
  @Deprecated
  public static final String JTESTHOME  = "jtesthome";
  /**
   * Resolves to "jtest.jtesthome", which is a separate key from HOME_PROPERTY ("jtest.home").
   */
  @Deprecated
  public static final String JTESTHOME_PROPERTY = JTEST + DOT + JTESTHOME;

  public static final String WORKSPACE = "workspace";
  public static final String WORKSPACE_DIR_PROPERTY = JTEST + DOT + WORKSPACE + DOT + "dir";

  /**
   * Has no "jtest" prefix. The key is "runtime.command_line", which EArgToProperty.RUNTIME_CMDLINE
   * maps without a command-line option name.
   */
  public static final String RUNTIME_CMDLINE_PROPERTY = "runtime" + DOT + "command_line";

  public static final String LISTCONFIGS = "listconfigs";
  public static final String LISTCONFIGS_PROPERTY = JTEST + DOT + LISTCONFIGS;

  public static final String SHOWSETTINGS = "showsettings";
  public static final String SHOWSETTINGS_PROPERTY = JTEST + DOT + SHOWSETTINGS;

  public static final String FAIL = "fail";
  public static final String FAIL_PROPERTY = JTEST + DOT + FAIL;

  public static final String SHOWDETAILS = "showdetails";
  public static final String SHOWDETAILS_PROPERTY = JTEST + DOT + SHOWDETAILS;

  public static final String ENCODEPASS = "encodepass";
  public static final String ENCODEPASS_PROPERTY = JTEST + DOT + ENCODEPASS;

  public static final String INCLUDE = "include";
  public static final String INCLUDE_PROPERTY = JTEST + DOT + INCLUDE;

  public static final String EXCLUDE = "exclude";
  public static final String EXCLUDE_PROPERTY = JTEST + DOT + EXCLUDE;

  public static final String AUTOCONFIG = "autoconfig";
  public static final String AUTOCONFIG_PROPERTY = JTEST + DOT + AUTOCONFIG;

  public static final String MACHINEID = "machineid";
  public static final String MACHINEID_PROPERTY = JTEST + DOT + MACHINEID;

  public static final String STATICCOVERAGE = "staticcoverage";
  public static final String STATICCOVERAGE_PROPERTY = JTEST + DOT + STATICCOVERAGE;

  public static final String RUNTIMECOVERAGE = "runtimecoverage";
  public static final String RUNTIMECOVERAGE_PROPERTY = JTEST + DOT + RUNTIMECOVERAGE;

  /**
   * These names already contain a dot, so each property is "jtest." plus the whole name, for
   * example "jtest.project.location". The bare names equal EArgToProperty's option names without
   * the dash.
   */
  public static final String PROJECT_LOCATION = "project.location";
  public static final String PROJECT_LOCATION_PROPERTY = JTEST + DOT + PROJECT_LOCATION;
  public static final String PROJECT_NAME = "project.name";
  public static final String PROJECT_NAME_PROPERTY = JTEST + DOT + PROJECT_NAME;
  public static final String PROJECT_ENCODING = "project.encoding";
  public static final String PROJECT_ENCODING_PROPERTY = JTEST + DOT + PROJECT_ENCODING;
  public static final String PROJECT_SOURCEPATH = "project.sourcepath";
  public static final String PROJECT_SOURCEPATH_PROPERTY = JTEST + DOT + PROJECT_SOURCEPATH;
  public static final String PROJECT_SOURCELEVEL = "project.sourcelevel";
  public static final String PROJECT_SOURCELEVEL_PROPERTY = JTEST + DOT + PROJECT_SOURCELEVEL;
  public static final String PROJECT_CLASSPATH = "project.classpath";
  public static final String PROJECT_CLASSPATH_PROPERTY = JTEST + DOT + PROJECT_CLASSPATH;

  public static final String PROJECT_CLASSPATH_JARS_DIR = PROJECT_CLASSPATH + DOT + "jars" + DOT + "dir";
  public static final String PROJECT_CLASSPATH_JARS_DIR_PROPERTY = JTEST + DOT + PROJECT_CLASSPATH_JARS_DIR;

  public static final String JAVAHOME = "javahome";
  public static final String PROJECT_JAVAHOME     = "project" + DOT + JAVAHOME;
  public static final String PROJECT_JAVAHOME_PROPERTY = JTEST + DOT + PROJECT_JAVAHOME;
  public static final String PROJECT_JUNIT_OUTCOMES = "project" + DOT + "junit" + DOT + "outcomes";
  public static final String PROJECT_JUNIT_OUTCOMES_PROPERTY = JTEST + DOT + PROJECT_JUNIT_OUTCOMES;
  /**
   * The only mixed-case name here, so a lowercased string, such as EArgToProperty.cleanCmdLineArg
   * makes of options, would not equal "ignoreTestSources".
   */
  public static final String IGNORETESTSOURCES = "ignoreTestSources";
  public static final String IGNORETESTSOURCES_PROPERTY = JTEST + DOT + IGNORETESTSOURCES;
  /**
   * These four are complete keys with no separate name constant, for example
   * "jtest.context.serialize" and "jtest.showresults".
   */
  public static final String SERIALIZE_CONTEXT_TREE_TO_FILE = JTEST + DOT + "context"+DOT+"serialize";
  public static final String LOCATION_SERIALIZED_CONTEXT_TREE = JTEST + DOT + "context"+DOT+"serializepath";
  public static final String MAVEN_INSTALATION_DIR = JTEST + DOT + "context"+DOT+"maven"+DOT+"dir";
  public static final String SHOWRESULTS = JTEST+DOT+"showresults";

  /**
   * None of the three has the "jtest" prefix, and the builtin key ends in "directory" while the
   * user and team keys end in "dir".
   */
  public static final String RULEWIZARD_BUILTIN_DIRECTORY_PROPERTY = "rules.provider_rulewizard_builtin" + DOT + "directory";
  public static final String RULEWIZARD_USER_DIR_PROPERTY = "rules.provider_rulewizard_user" + DOT + "dir";
  public static final String RULEWIZARD_TEAM_DIR_PROPERTY = "rules.provider_rulewizard_team" + DOT + "dir";

  public static final String DICTIONARIES_DIR_PROPERTY = JTEST + DOT + "rulewizard" + DOT +"dictionaries"+ DOT + "dir";

  public static final String DATABASE_DIR_PROPERTY = JTEST + DOT + "database" + DOT + "dir";
  public static final String DATABASE_URL_SUFFIX_PROPERTY = JTEST + DOT + "database" + DOT + "url.suffix";
  public static final String DATABASE_STORE_THREADS_PROPERTY = JTEST + DOT + "database" + DOT + "store.threads";
  public static final String DATABASE_RECREATE_PROPERTY = JTEST + DOT + "database" + DOT + "recreate";

  /**
   * All six begin with "jtest.techsupport.include."; the report key ends in the single word
   * "report", so REPORT_XML is "jtest.techsupport.include.report".
   */
  public static final String TECHSUPPORT_INCLUDE_TEST_OUTCOMES_PROPERTY = JTEST + DOT + "techsupport" + DOT + "include" + DOT + "testoutcomes";
  public static final String TECHSUPPORT_INCLUDE_REPORT_XML_PROPERTY = JTEST + DOT + "techsupport" + DOT + "include" + DOT + "report";
  public static final String TECHSUPPORT_INCLUDE_COVERAGE_XML_PROPERTY = JTEST + DOT + "techsupport" + DOT + "include" + DOT + "coverage";
  public static final String TECHSUPPORT_INCLUDE_METRICS_XML_PROPERTY = JTEST + DOT + "techsupport" + DOT + "include" + DOT + "metrics";
  public static final String TECHSUPPORT_INCLUDE_CONFIGURATION_PROPERTY = JTEST + DOT + "techsupport" + DOT + "include" + DOT + "configuration";
  public static final String TECHSUPPORT_INCLUDE_DATABASE_PROPERTY = JTEST + DOT + "techsupport" + DOT + "include" + DOT + "database";

  //suppression related properties
  public static final String SUPPRESSION_PATTERN_FILE_EXT_PROPERTY_KEY = "suppression{0}.file.ext";
  public static final String SUPPRESSION_PATTERN_COMMENT_PROPERTY_KEY = "suppression{0}.comment";
  public static final String SUPPRESSION_PATTERN_COMMENT_SUFFIX_PROPERTY_KEY = "suppression{0}.comment.suffix";
  public static final String SUPPRESSION_PATTERN_BLOCK_ONLY_PROPERTY_KEY = "suppression{0}.block.only";

  public static final String METRICS_ANALYSER_ENABLED = "metrics.enabled";

  /**
   * EArgToProperty.encodeMultiplePart and decodeMultiplePart use these. "&" becomes "&amp;" first
   * and the separator then becomes "&separator;", so "x,y&z" encodes to "x&separator;y&amp;z" and
   * decodes back.
   */
  public static final String ARG_VALUES_SEPARATOR = ",";
  public static final String ARG_VALUES_ENCODED_SEPARATOR = "&separator;";
  public static final String ARG_VALUES_AMP = "&";
  /**
   * decodeMultiplePart passes this value to replaceAll as a pattern, so a new value with regex
   * metacharacters would change what it matches.
   */
  public static final String ARG_VALUES_ENCODED_AMP = "&amp;";

  public static final String PARASOFT_CONTROLLER_RELEASE_LICENSE = "parasoft.controller.license.release";

  /**
   * Has the same text as the key of EArgToProperty.LAUNCHER_IDE, which has no command-line option
   * name.
   */
  public static final String LAUNCHER_IDE_PROPERTY = "jtest.launcher.ide";

  public static final String EMPTY = "";
  /**
   * "?", "*" and "**" are the wildcard tokens, and PATTERN_ALL is the same "**" as PATTERN_PATH.
   */
  public static final String PATTERN_CHAR = "?";
  public static final String PATTERN_FILE = "*";
  public static final String PATTERN_PATH = "**";
  /**
   * Fixed as "/" in both String and char form, whatever the platform's file separator is.
   */
  public static final String PATTERN_PATH_SEPARATOR = "/";
  public static final char   PATTERN_PATH_SEPARATOR_CHAR = '/';

  public static final String PATTERN_PATH_PREFIX  = "path:";
  public static final String PATTERN_ALL  = PATTERN_PATH;

  public static final String EXTERNAL_FOLDER_NAME = "EXT";

}
