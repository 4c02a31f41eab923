package com.ellelia.jtest.controller.api.configuration;

/**
 * Configuration parameters constants, DO NOT MODIFY!
 */
public interface IConfigurationConsts {

  /**
   * Tool name: Jtest
   */
  String JTEST_TOOL_NAME = "Jtest";

  /**
   * Tool id: Jtest
   */
  String JTEST = "jtest";

  /**
   * Tool id to use in plugin id creation.
   */
  String JTEST_CONTROLLER_ID = "jtest";

  /**
   * Property file extension
   */
  String PROPERTIES = "properties";

  /**
   * Dot character
   */
  String DOT = ".";
  /**
   * Every field here is a compile-time constant, so its value is copied into the classes that use
   * it. Changing a value means rebuilding those classes too.
   */
  char DOT_CHAR = '.';

  /**
   * Resource name
   */
  String RESOURCE = "resource";

  /**
   * Resource property
   */
  String RESOURCE_PROPERTY = "jtest.resource";

  /**
   * Config name
   */
  String CONFIG = "config";

  /**
   * Configuration name
   */
  String CONFIGURATION = "configuration";

  /**
   * Configuration property
   */
  String CONFIGURATION_PROPERTY = JTEST + DOT + CONFIGURATION;

  /**
   * Data file property
   */
  String DATA = "data";
  /**
   * Keys built by concatenation take the "jtest." prefix from JTEST and DOT, so this one is
   * "jtest.data".
   */
  String DATA_PROPERTY = JTEST + DOT + DATA;
  /**
   * Suffixes the data key, giving "jtest.data.additional".
   */
  String DATA_ADDITIONAL_PROPERTY = DATA_PROPERTY + ".additional";

  /**
   * This short key has no tool prefix. The full key, "jtest.data.update", is built on the next
   * line.
   */
  String DATA_UPDATE = DATA + DOT + "update";
  String DATA_UPDATE_PROPERTY = JTEST + DOT + DATA_UPDATE;

  /**
   * Command line property, deprecated
   */
  @Deprecated
  String LOCALSETTINGS = "localsettings";
  /**
   * The full key is "jtest.localsettings". It is kept alongside the newer settings key.
   */
  @Deprecated
  String LOCALSETTINGS_PROPERTY = JTEST + DOT + LOCALSETTINGS;

  String SETTINGS = "settings";
  /**
   * The full key is "jtest.settings".
   */
  String SETTINGS_PROPERTY = JTEST + DOT + SETTINGS;

  String PROPERTY = "property";
  /**
   * Built on the settings key, not on JTEST, giving "jtest.settings.property".
   */
  String SETTINGS_PROPERTY_PROPERTY = SETTINGS_PROPERTY + DOT + PROPERTY;

  /**
   * Report keys are not prefixed with the tool id.
   */
  String REPORT = "report";

  /**
   * Property that points to generated report location
   */
  String REPORT_PROPERTY = REPORT + DOT + "location";

  String PUBLISH = "publish";
  /**
   * There is no "jtest." prefix here, so the key is "report.dtp.publish".
   */
  String PUBLISH_PROPERTY = REPORT + DOT + "dtp." + PUBLISH;

  String HOME = "home";

  /**
   * Jtest home property
   */
  String HOME_PROPERTY = JTEST + DOT + HOME;

  /**
   * Jtest rules properties file
   */
  String SETTINGS_RULES_PROPERTY = SETTINGS + ".rules.file." + JTEST;

  /**
   * Deprecated Jtest home key
   */
  @Deprecated
  String JTESTHOME = "jtesthome";

  /**
   * Deprecated Jtest home property
   */
  @Deprecated
  String JTESTHOME_PROPERTY = JTEST + DOT + JTESTHOME;

  /**
   * Jtest workspace key
   */
  String WORKSPACE = "workspace";
  /**
   * The key is "jtest.workspace.dir".
   */
  String WORKSPACE_DIR_PROPERTY = JTEST + DOT + WORKSPACE + DOT + "dir";

  /**
   * Property with command line arguments used to run Jtest
   */
  String RUNTIME_CMDLINE_PROPERTY = "runtime.command_line";

  /**
   * Launch time property
   */
  String LAUNCHER_TIME_BEGIN = JTEST + ".launcher.time.begin";

  /**
   * List configurations key
   */
  String LISTCONFIGS = "listconfigs";
  /**
   * Each option below pairs a short key with its prefixed property. For this one the property is
   * "jtest.listconfigs".
   */
  String LISTCONFIGS_PROPERTY = JTEST + DOT + LISTCONFIGS;

  /**
   * List tool settings.
   */
  String SHOWSETTINGS = "showsettings";
  String SHOWSETTINGS_PROPERTY = JTEST + DOT + SHOWSETTINGS;

  /**
   * Fail build on error option
   */
  String FAIL = "fail";
  String FAIL_PROPERTY = JTEST + DOT + FAIL;

  /**
   * Show details option
   */
  String SHOWDETAILS = "showdetails";
  String SHOWDETAILS_PROPERTY = JTEST + DOT + SHOWDETAILS;

  /**
   * Encode password option
   */
  String ENCODEPASS = "encodepass";
  String ENCODEPASS_PROPERTY = JTEST + DOT + ENCODEPASS;

  /**
   * Include patterns option
   */
  String INCLUDE = "include";
  String INCLUDE_PROPERTY = JTEST + DOT + INCLUDE;

  /**
   * Exclude patterns option
   */
  String EXCLUDE = "exclude";
  String EXCLUDE_PROPERTY = JTEST + DOT + EXCLUDE;

  /**
   * Autoconfig patterns option
   */
  String AUTOCONFIG = "autoconfig";
  String AUTOCONFIG_PROPERTY = JTEST + DOT + AUTOCONFIG;

  /**
   * Health data gathering
   */
  String MACHINEID = "machineid";
  String MACHINEID_PROPERTY = JTEST + DOT + MACHINEID;

  /**
   * Static coverage import option.
   */
  String STATICCOVERAGE = "staticcoverage";
  String STATICCOVERAGE_PROPERTY = JTEST + DOT + STATICCOVERAGE;

  /**
   * Runtime coverage import option.
   */
  String RUNTIMECOVERAGE = "runtimecoverage";
  String RUNTIMECOVERAGE_PROPERTY = JTEST + DOT + RUNTIMECOVERAGE;

  /**
   * Project location
   */
  String PROJECT_LOCATION = "project.location";
  /**
   * Project keys already contain a dot, so the property is "jtest.project.location". The same
   * pattern gives "jtest.project.name" and the other project properties below.
   */
  String PROJECT_LOCATION_PROPERTY = JTEST + DOT + PROJECT_LOCATION;

  /**
   * Project name
   */
  String PROJECT_NAME = "project.name";
  String PROJECT_NAME_PROPERTY = JTEST + DOT + PROJECT_NAME;

  /**
   * Project encoding
   */
  String PROJECT_ENCODING = "project.encoding";
  String PROJECT_ENCODING_PROPERTY = JTEST + DOT + PROJECT_ENCODING;

  /**
   * Project sourcepath
   */
  String PROJECT_SOURCEPATH = "project.sourcepath";
  String PROJECT_SOURCEPATH_PROPERTY = JTEST + DOT + PROJECT_SOURCEPATH;

  /**
   * Project source level
   */
  String PROJECT_SOURCELEVEL = "project.sourcelevel";
  String PROJECT_SOURCELEVEL_PROPERTY = JTEST + DOT + PROJECT_SOURCELEVEL;

  /**
   * Project classpath
   */
  String PROJECT_CLASSPATH = "project.classpath";
  String PROJECT_CLASSPATH_PROPERTY = JTEST + DOT + PROJECT_CLASSPATH;

  /**
   * Project classpath JAR's directory
   */
  String PROJECT_CLASSPATH_JARS_DIR = "project.classpath.jars.dir";
  /**
   * The key is "jtest.project.classpath.jars.dir".
   */
  String PROJECT_CLASSPATH_JARS_DIR_PROPERTY = JTEST + DOT + PROJECT_CLASSPATH_JARS_DIR;

  /**
   * Java Home parameter key
   */
  String JAVAHOME = "javahome";

  /**
   * Project java home property
   */
  String PROJECT_JAVAHOME = "project.javahome";
  /**
   * The short key JAVAHOME has no prefixed twin. Only this project form becomes
   * "jtest.project.javahome".
   */
  String PROJECT_JAVAHOME_PROPERTY = JTEST + DOT + PROJECT_JAVAHOME;

  /**
   * Project JUnit test outcomes
   */
  String PROJECT_JUNIT_OUTCOMES = "project.junit.outcomes";
  String PROJECT_JUNIT_OUTCOMES_PROPERTY = JTEST + DOT + PROJECT_JUNIT_OUTCOMES;

  /**
   * Project compilation classes
   */
  String PROJECT_COMPILATION_CLASSES = "project.compilation.classes";
  String PROJECT_COMPILATION_CLASSES_PROPERTY = JTEST + DOT + PROJECT_COMPILATION_CLASSES;

  /**
   * To exclude test sources from the scope of Jtest analysis.
   */
  String IGNORETESTSOURCES = "ignoreTestSources";
  /**
   * The key keeps its camel case: "jtest.ignoreTestSources". A lower-case lookup would not match
   * it.
   */
  String IGNORETESTSOURCES_PROPERTY = JTEST + DOT + IGNORETESTSOURCES;

  /**
   * Option to write serialized context tree to a file.
   */
  String SERIALIZE_CONTEXT_TREE_TO_FILE = JTEST + ".context.serialize";

  /**
   * Location of serialized context tree.
   */
  String LOCATION_SERIALIZED_CONTEXT_TREE = JTEST + ".context.serializepath";

  /**
   * Location of maven installation.
   */
  String MAVEN_INSTALATION_DIR = JTEST + ".context.maven.dir";

  /**
   * Show/hide results console
   */
  String SHOWRESULTS = JTEST + DOT + "showresults";

  /**
   * Rulewizard builtin directory property location
   */
  String RULEWIZARD_BUILTIN_DIRECTORY_PROPERTY = "rules.provider_rulewizard_builtin.directory";

  /**
   * Rulewizard user directory property location
   */
  String RULEWIZARD_USER_DIR_PROPERTY = "rules.provider_rulewizard_user.dir";

  /**
   * Rulewizard team directory property location
   */
  String RULEWIZARD_TEAM_DIR_PROPERTY = "rules.provider_rulewizard_team.dir";

  /**
   * Rulewizard DTP directory property location
   */
  String RULEWIZARD_DTP_DIR_PROPERTY = "rules.provider_rulewizard_dtp.dir";

  /**
   * Rulewizard dictionaries directory property location
   */
  String DICTIONARIES_DIR_PROPERTY = JTEST + ".rulewizard.dictionaries.dir";

  /**
   * Database directory property location
   */
  String DATABASE_DIR_PROPERTY = JTEST + ".database.dir";

  /**
   * Database server url suffix property
   */
  String DATABASE_URL_SUFFIX_PROPERTY = JTEST + ".database.url.suffix";

  /**
   * Database storing data threads count
   */
  String DATABASE_STORE_THREADS_PROPERTY = JTEST + ".database.store.threads";

  /**
   * Should database be recreated
   */
  String DATABASE_RECREATE_PROPERTY = JTEST + ".database.recreate";

  /**
   * Number of files in one group during Jtest pre-analyze job
   */
  String PREANALYZE_PACK_LIMIT = JTEST + ".preanalyze.simultaneous.processing.limit";

  /**
   * Number of threads that will analyze groups of files concurrently during pre-analyze
   */
  String PREANALYZE_POOL_LIMIT = JTEST + ".preanalyze.simultaneous.processing.pool";

  /**
   * Techsupport's property to enable/disable test outcomes information (named also history info).
   */
  String TECHSUPPORT_INCLUDE_TEST_OUTCOMES_PROPERTY = "jtest.techsupport.include.testoutcomes";

  /**
   * Techsupport's property to enable/disable report xml information.
   */
  String TECHSUPPORT_INCLUDE_REPORT_XML_PROPERTY = "jtest.techsupport.include.report";

  /**
   * Techsupport's property to enable/disable coverage xml information.
   */
  String TECHSUPPORT_INCLUDE_COVERAGE_XML_PROPERTY = "jtest.techsupport.include.coverage";

  /**
   * Techsupport's property to enable/disable metrics xml information.
   */
  String TECHSUPPORT_INCLUDE_METRICS_XML_PROPERTY = "jtest.techsupport.include.metrics";

  /**
   * Techsupport's property to enable/disable configuration information.
   */
  String TECHSUPPORT_INCLUDE_CONFIGURATION_PROPERTY = "jtest.techsupport.include.configuration";

  /**
   * Techsupport's property to enable/disable database information.
   */
  String TECHSUPPORT_INCLUDE_DATABASE_PROPERTY = "jtest.techsupport.include.database";

  /**
   * Jtest suppression patterns key format.
   */
  String SUPPRESSION_PATTERN_FILE_EXT_PROPERTY_KEY = "suppression{0}.file.ext";

  /**
   * Jtest suppression patterns key format.
   */
  String SUPPRESSION_PATTERN_COMMENT_PROPERTY_KEY = "suppression{0}.comment";

  /**
   * Jtest suppression patterns key format.
   */
  String SUPPRESSION_PATTERN_COMMENT_SUFFIX_PROPERTY_KEY = "suppression{0}.comment.suffix";

  /**
   * Jtest suppression patterns key format.
   */
  String SUPPRESSION_PATTERN_BLOCK_ONLY_PROPERTY_KEY = "suppression{0}.block.only";

  /**
   * Enable/disable Metrics computations
   */
  String METRICS_ANALYSER_ENABLED = "metrics.enabled";

  /**
   * Jtest - scope.author property
   */
  @Deprecated
  String SCOPE_AUTHOR_PROPERTY = "scope.author";

  /**
   * Multiple argument values are joined with this separator. A comma inside a single value is
   * written as the encoded form below so the value is not split.
   */
  String ARG_VALUES_SEPARATOR = ",";
  String ARG_VALUES_ENCODED_SEPARATOR = "&separator;";

  /**
   * The encoded separator itself starts with "&", so a literal ampersand needs its own escape.
   * Without it, an encoded separator could not be told apart from user text.
   */
  String ARG_VALUES_AMP = "&";
  String ARG_VALUES_ENCODED_AMP = "&amp;";

  /**
   * Parasoft Controller license
   */
  String PARASOFT_CONTROLLER_RELEASE_LICENSE = "parasoft.controller.license.release";

  /**
   * Name of launcher invoker of Jtest
   */
  String LAUNCHER_IDE_PROPERTY = JTEST + ".launcher.ide";

  /**
   * Empty string
   */
  String EMPTY = "";

  /**
   * Pattern character
   */
  String PATTERN_CHAR = "?";

  /**
   * Pattern file
   */
  String PATTERN_FILE = "*";

  /**
   * Pattern path (subdirectory)
   */
  String PATTERN_PATH = "**";

  /**
   * Pattern path separator
   */
  String PATTERN_PATH_SEPARATOR = "/";
  /**
   * The char form of the separator must stay equal to the string form above.
   */
  char PATTERN_PATH_SEPARATOR_CHAR = '/';

  /**
   * Pattern path prefix
   */
  String PATTERN_PATH_PREFIX = "path:";

  /**
   * Pattern all
   */
  String PATTERN_ALL = "**";

  String EXTERNAL_FOLDER_NAME = "EXT";

}
