/*
 * Holds the constants a launcher and the coverage agent share: the -javaagent argument formats,
 * default file and directory names, the default port, the separators used to parse agent
 * arguments, a table of named agent parameters with their defaults, and package patterns that are
 * always excluded. Each parameter object takes a bare argument name, derives a
 * "jtest.agent."-prefixed property key from it in its constructor, and keeps a default value.
 * AgentParam keeps one default object, which may be null. AgentListParam keeps a list of default
 * strings.
 */
package com.ellelia.jtest.execution.runtime.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface fields are implicitly public static final, and nested classes are implicitly public
 * static, whatever their modifiers say.
 */
public interface IAgentConsts {

  /**
   * A JVM option that opens the java.nio package of the java.base module to code on the class
   * path, which is the unnamed module.
   */
  static final String SUPPRESS_KRYO_WARN = "--add-opens=java.base/java.nio=ALL-UNNAMED";

  /**
   * Has the same leading space as the format below, and no quotes, so a path with spaces must be
   * quoted by the caller.
   */
  public static final String AGENT_VM_ARG         = " -javaagent:";
  /**
   * Yields " -javaagent:\"<path>\"=<params>"; the leading space lets it be appended directly to an
   * existing argument string.
   */
  public static final String AGENT_VM_ARG_W_PARAMS_FORMAT = " -javaagent:\"%s\"=%s";
  /**
   * Has the same value as DEFAULT_RUNTIME_COVERAGE_DIRECTORY. It is also the base of
   * DEFAULT_RUNTIME_FILENAME.
   */
  public static final String DEFAULT_RUNTIME_COVERAGE_NAME = "runtime_coverage";

  // default coverage dir
  public static final String DEFAULT_RUNTIME_COVERAGE_DIRECTORY = "runtime_coverage";

  /**
   * Doubles as the argument name of TEST_INFOS.
   */
  public static final String DEFAULT_TEST_INFO_DIRECTORY_NAME = "unit_test_data";

  public static final String DEFAULT_RUNTIME_COVERAGE_EXTENSION = ".data";

  /**
   * Resolves to "runtime_coverage.data".
   */
  public static final String DEFAULT_RUNTIME_FILENAME = DEFAULT_RUNTIME_COVERAGE_NAME + DEFAULT_RUNTIME_COVERAGE_EXTENSION;

  /**
   * Boxed as the default of PORT.
   */
  public static final int   AGENT_PORT_DEFAULT = 8050;
  /**
   * Boxed as the default of AGENT_SERVER_START_DELAY, so by default there is no delay.
   */
  public static final int   DEFAULT_AGENT_SERVER_START_DELAY = 0;

  public static final String AGENT_RELATIVE_PATH = "integration/coverage/agent.jar";

  /**
   * Arguments and properties share the comma separator, so single values must not contain a comma;
   * list values are split on ";" instead.
   */
  static final String ARG_SEPARATOR               = ",";
  /**
   * Has the same value as ARG_SEPARATOR.
   */
  static final String PROPERTY_SEPARATOR          = "," ;
  static final String ARG_VALUES_SEPARATOR        = ";";
  /**
   * Joins a name to its value, as in "port" + "=" + "8050".
   */
  static final String ARG_EQUALS                  = "=";

  /**
   * A null default means the parameter has no value unless one is given.
   */
  static final AgentParam                            SETTINGS_PARAM                = new AgentParam("settings",             null);

  /**
   * With no includes given, "**" is the default.
   */
  static final AgentListParam                   INCLUDES_PARAM              = new AgentListParam("includes", new String[]{"**"});

  /**
   * A null array gives an empty defaults() list, unlike INCLUDES_PARAM, which holds one "**"
   * entry.
   */
  static final AgentListParam                   EXCLUDES_PARAM              = new AgentListParam("excludes", null);

  static final AgentListParam                   TEST_INCLUDES_PARAM              = new AgentListParam("testIncludes", null);

  static final AgentListParam                   TEST_EXCLUDES_PARAM              = new AgentListParam("testExcludes", null);

  static final AgentParam                            METADATA_PARAM          = new AgentParam("metadata",             null);

  /**
   * The argument name is taken from DEFAULT_TEST_INFO_DIRECTORY_NAME, so it is "unit_test_data";
   * renaming that constant changes this argument too.
   */
  static final AgentParam                            TEST_INFOS                          = new AgentParam(DEFAULT_TEST_INFO_DIRECTORY_NAME,                null);

  static final AgentParam                            SKIP_COLLECTING_TEST_INFO                          = new AgentParam("skipCollectingTestInfoData", Boolean.FALSE);

  static final AgentParam                            SKIP_COLLECTING_COVERAGE                          = new AgentParam("skipCollectingCoverage", Boolean.FALSE);

  /**
   * The default is the directory name "runtime_coverage", not the "runtime_coverage.data" file
   * name.
   */
  static final AgentParam                            RUNTIME_DATA_PARAM      = new AgentParam("runtimeData",          DEFAULT_RUNTIME_COVERAGE_DIRECTORY);

  /**
   * Its property key is "jtest.agent.port", and its default is the boxed 8050.
   */
  static final AgentParam                            PORT                    = new AgentParam("port",                 new Integer(AGENT_PORT_DEFAULT));

  static final AgentParam                            DEBUG                   = new AgentParam("debug",                Boolean.FALSE);

  static final AgentParam                            SILENT_MODE             = new AgentParam("silentMode",           Boolean.FALSE);

  static final AgentParam                            ENABLE_CONSOLE_LOGGER   = new AgentParam("enableConsoleLogger",  Boolean.FALSE);

  /**
   * Unlike the neighbouring collection flags, this one defaults to true.
   */
  static final AgentParam                            ASSOCIATE_TESTS_WITH_COVERAGE   = new AgentParam("associateTestsWithCoverage",  Boolean.TRUE);

  static final AgentParam                            AUTOSTART               = new AgentParam("autostart",            Boolean.TRUE);

  static final AgentParam                            SHUTDOWN_HELPER               = new AgentParam("shutdownHelper",         Boolean.TRUE);

  static final AgentParam                            SERVER_ENABLED          = new AgentParam("serverEnabled",        Boolean.TRUE);

  static final AgentParam                            AGENT_SERVER_START_DELAY    = new AgentParam("agentServerStartDelay", new Integer(DEFAULT_AGENT_SERVER_START_DELAY));

  static final AgentParam                            RUNTIME_COVERAGE_HANDLER = new AgentParam("runtimeCoverageHandler",  Boolean.TRUE);

  /**
   * The argument name "enableMultiuserCoverage" differs from the constant's name.
   */
  static final AgentParam                            MULTISESSION_COVERAGE_ENABLED = new AgentParam("enableMultiuserCoverage",  Boolean.FALSE);

  static final AgentParam                            AUTOLOAD_MULTIUSER_LIBS = new AgentParam("autoloadMultiuserLibs",  Boolean.FALSE);

  static final AgentParam                            PRINT_UNMATCHED_COVERAGE = new AgentParam("printUnmatchedCoverage",  Boolean.FALSE);

  static final AgentParam                            COLLECT_TEST_COVERAGE = new AgentParam("collectTestCoverage",  Boolean.FALSE);

  static final AgentParam                            AUTODETECT_TEST_CLASS = new AgentParam("autodetectTestClass",  Boolean.FALSE);

  /**
   * A list parameter named "testId" with an empty default list, so its values are split on ";".
   */
  static final AgentListParam BEGIN_TEST_ID = new AgentListParam("testId", null);

  static final AgentListParam BEGIN_TESTCASE_ID = new AgentListParam("testcaseId", null);

  /**
   * The argument name is "enableJacoco", and it defaults to true.
   */
  static final AgentParam                            JACOCO_MODE             = new AgentParam("enableJacoco",         Boolean.TRUE);

  static final AgentParam                            USE_SSL             = new AgentParam("useSSL",         Boolean.FALSE);

  /**
   * This and the three certificate parameters below have no default and stay null unless set.
   */
  static final AgentParam                            CERTIFICATE_STORE_PATH             = new AgentParam("certificateStorePath",         null);

  static final AgentParam                            CERTIFICATE_KEY_PASSWORD             = new AgentParam("certificateKeyPassword",         null);

  static final AgentParam                            CERTIFICATE_STORE_PASSWORD             = new AgentParam("certificateStorePassword",         null);

  static final AgentParam                            CERTIFICATE_STORE_TYPE             = new AgentParam("certificateStoreType",         null);

  // Packages that are always excluded
  static final String BUILTIN_EXCLUDE[] =
          new String[] {
          "com/google/**",
          "com/ellelia/jtest/instrumentation/data/runtime/api/*",
          "java/**",
          "javax/**",
          "junit/**",
          "net/bytebuddy/**",
          "zenvador/org/apache/**",
          "org/eclipse/**",
          "org/gradle/**",
          "org/hamcrest/**",
          "org/junit/**",
          "org/mockito/**",
          "zenvador/org/objenesis/**",
          "org/jacoco/**",
          "com/sun/**",
          "jdk/**",
          "org/slf4j/**",
          "zenvador/**",
          "zenvador/com/ellelia/jtest/runtime/*",
          "shaded_parasoft_uta/**",
          "sun/**",
          "worker/org/gradle/**", // Gradle worker package
      };



  /**
   * Fixes both the argument name and the property key at construction, so neither can change
   * afterwards.
   */
  static abstract class AbstractAgentParam {
    /**
     * Every parameter's property key is this prefix plus its name, e.g. "jtest.agent.port".
     */
    private static final String _PROPERTY_PREFIX = "jtest.agent.";
    /**
     * The bare name as given, for example "port".
     */
    private final String _arg;
    private final String _property;

    AbstractAgentParam(String name) {
      _arg = name;
      _property = _PROPERTY_PREFIX + name;
    }

    public String name() {return _arg; }

    public String property() { return _property; }

  }

  static class AgentParam extends AbstractAgentParam {
    /**
     * May be null, or a Boolean, Integer or String, so callers must cast it.
     */
    private final Object _default;

    public AgentParam(String name, Object defaultValue) {
      super(name);
      _default = defaultValue;
    }

    /**
     * Returns the stored object as it is. For constants it is shared by every caller.
     */
    public Object defaults() { return _default; }

    /**
     * Returns the "jtest.agent."-prefixed property key, not the bare argument name.
     */
    public String toString() { return property(); }

  }

  static class AgentListParam extends AbstractAgentParam {
    /**
     * Never null: a null defaults array leaves this empty. The same instance is returned from
     * defaults(), so callers must not modify it, or the shared constant changes.
     */
    private final List _defaults = new ArrayList();

    /**
     * Copies the array elements in order and keeps duplicates, so later changes to the array do
     * not reach the list.
     */
    public AgentListParam(String name, String[] defaultValues) {
      super(name);
      if (defaultValues!=null) {
        for (int i = 0; i < defaultValues.length; i++) {
          _defaults.add(defaultValues[i]);
        }
      }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List defaults() { return _defaults; }

  }


}
