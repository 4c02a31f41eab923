package com.ellelia.jtest.plugin.api;

import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;

/**
 * Common configuration property definitions for Standalone Jtest Plugins.
 */
public interface IPluginConfigurationConsts extends IConfigurationConsts {

	/**
	 * Property for passing test exclusions from the build tool plugin to the CLI tool.
	 */
	String EXCLUDES 				           = "excludes";
	/**
	 * Must stay above every constant that uses it, because an initializer cannot refer by simple
	 * name to a field declared later.
	 */
	String JTEST_DOT = "jtest.";
	/**
	 * Resolves to "jtest.excludes"; each *_PROPERTY key below is its short name with this prefix.
	 */
	String EXCLUDES_PROPERTY                   = JTEST_DOT + EXCLUDES;

	/**
	 * Property for passing IDs of problems to ignore during compilation. Comma separated list of IDs, can be used with wildcard.
	 * Example value: 35n,34n,09*
	 */
	String IGNOREDIDS = "ignoredids";
	String IGNOREDIDS_PROPERTY = JTEST_DOT + IGNOREDIDS;

	/**
	 * Property for excluding test sources.
	 */
	String EXCLUDETESTSOURCES				   = "excludeTestSources";
	String EXCLUDETESTSOURCES_PROPERTY		   = JTEST_DOT + EXCLUDETESTSOURCES;

	/**
	 * Property for passing test inclusions from the build tool plugin to the CLI tool.
	 */
	String INCLUDES 				           = "includes";
	String INCLUDES_PROPERTY                   = JTEST_DOT + INCLUDES;

	/**
	 * Property for passing skip parameter from the build tool plugin to the CLI tool.
	 */
	String SKIP 				               = "skip";
	/**
	 * Same value as SKIP_PROPERTY, "jtest.skip", so both constants name one property.
	 */
	String JTESTSKIP_PROPERTY                  = JTEST_DOT + SKIP;

	/**
	 * Property for passing extra non-java sources from the build tool plugin to the CLI tool.
	 */
	String RESOURCES 				           = "resources";
	String RESOURCES_PROPERTY                  = JTEST_DOT + RESOURCES;

	/**
	 * Property for passing extra scope files from the build tool to the CLI tool.
	 */
	String SETTINGSLIST 							 = "settingsList";
	String SETTINGSLIST_PROPERTY                     = JTEST_DOT + SETTINGSLIST;

	/**
	 * Property for disabling the Jtest execution from the build tool.
	 */
	String SKIP_PROPERTY                       = JTEST_DOT + SKIP;

	/**
	 * Property for setting the location where metadata should/is be generated/ located.
	 */
	String METADATA_LOCATION 				   = "metadataLocation";
	String METADATA_LOCATION_PROPERTY          = JTEST_DOT + METADATA_LOCATION;

	/**
	 * Property for setting the location where test info data should/is be generated/ located.
	 */
	String TEST_INFO_LOCATION 					= "testInfoLocation";
	String TEST_INFO_LOCATION_PROPERTY         = JTEST_DOT + TEST_INFO_LOCATION;

	/**
	 * Property for setting the location where test metadata should/is be generated/ located.
	 */
	String TEST_METADATA_LOCATION 			   = "testMetadataLocation";
	String TEST_METADATA_LOCATION_PROPERTY     = JTEST_DOT + TEST_METADATA_LOCATION;

	/**
	 * Property for setting the location where runtime data should/is be generated/ located.
	 */
	String RUNTIME_DATA_LOCATION 			   = "runtimeDataLocation";
	String RUNTIME_DATA_LOCATION_PROPERTY      = JTEST_DOT + RUNTIME_DATA_LOCATION;

	/**
	 * Property for passing arbitrary JAVA agent command line arguments.
	 */
	String AGENT_SETTINGS 				       = "agentSettings";
	String AGENT_SETTINGS_PROPERTY             = JTEST_DOT + AGENT_SETTINGS;

	/**
	 * Property for passing arbitrary key-value arguments to plugin.
	 */
	String AGENT_PROPERTY                      = "agentProperty";
	/**
	 * Resolves to "jtest.agentProperty".
	 */
	String AGENT_PROPERTY_PROPERTY                      = JTEST_DOT + AGENT_PROPERTY;

	String AGENT_PROPERTY_NAMES                      = "agentPropertyNames";
	/**
	 * Resolves to "jtest.agentPropertyNames".
	 */
	String AGENT_PROPERTY_NAMES_PROPERTY                      = JTEST_DOT + AGENT_PROPERTY_NAMES;


	/**
	 * Property for enabling/disabling agent server.
	 */
	String AGENT_SERVER_ENABLED				   = "agentServerEnabled";
	String AGENT_SERVER_ENABLED_PROPERTY       = JTEST_DOT + AGENT_SERVER_ENABLED;

	/**
	 * Property for passing coverage agent port to Jtest CLI from maven plugin.
	 */
	String AGENT_PORT					   = "agentPort";
	String AGENT_PORT_PROPERTY          = JTEST_DOT + AGENT_PORT;

	/**
	 * Has no trailing dot ("jtest.coverage"), so keys built from it must add their own "."
	 * separator.
	 */
	String COVERAGE_PROPERTY_PREFIX = JTEST_DOT + "coverage";

	/**
	 * Properties for passing coverage and test coverage includes and excludes from the build tool plugin prefixed with "coverage."
	 */
	String COVERAGE_INCLUDES_PROPERTY         = JTEST_DOT + "coverage." + INCLUDES;
	String COVERAGE_EXCLUDES_PROPERTY         = JTEST_DOT + "coverage." + EXCLUDES;
	String COVERAGE_SKIP_PROPERTY             = JTEST_DOT + "coverage." + SKIP;
	String COVERAGE_TEST_PROPERTY_PREFIX = COVERAGE_PROPERTY_PREFIX + ".test";
	/**
	 * Built from the test prefix: "jtest.coverage.test.includes" here and
	 * "jtest.coverage.test.excludes" below.
	 */
	String COVERAGE_TEST_INCLUDES_PROPERTY    = COVERAGE_TEST_PROPERTY_PREFIX + "." + INCLUDES;
	String COVERAGE_TEST_EXCLUDES_PROPERTY    = COVERAGE_TEST_PROPERTY_PREFIX + "." + EXCLUDES;

	/**
	 * Default monitor package name.
	 */
	String MONITOR_NAME_DEFAULT				   = "monitor.zip";
	/**
	 * Short name only; the full key below is "jtest.monitorLocation".
	 */
	String MONITOR_LOCATION				   = "monitorLocation";
	String MONITOR_LOCATION_PROPERTY			   = JTEST_DOT + MONITOR_LOCATION;


	String DATA_UPDATE = "dataUpdate";
	String DATA_UPDATE_PROPERTY = JTEST_DOT + DATA_UPDATE;

	/**
	 * Full keys with no short-name constant: "jtest.config", "jtest.report" and "jtest.publish".
	 */
	String CONFIG_PROPERTY = JTEST_DOT + "config";
	String REPORT_PROPERTY = JTEST_DOT + "report";
	String PUBLISH_PROPERTY = JTEST_DOT + "publish";
	String DEST_DIR = "destDir";
	String DEST_DIR_PROPERTY = JTEST_DOT + DEST_DIR;

	String TEST_DEST_DIR = "testDestDir";
	String TEST_DEST_DIR_PROPERTY = JTEST_DOT + TEST_DEST_DIR;

	/**
	 * Unlike the other keys, this has no "jtest." prefix and already ends with a dot, so a name is
	 * appended directly, as in "property.x".
	 */
	String PROPERTY_PREFIX			=	"property.";
	/**
	 * Full keys only, with no separate short-name constant.
	 */
	String AUTOSTART_AGENT_PROPERTY = JTEST_DOT + "autostartAgent";
	String ENABLE_JACOCO_AGENT_PROPERTY = JTEST_DOT + "enableJacoco";
	String ENABLE_CUCUMBER_INTEGRATION = JTEST_DOT + "enableCucumber";

	String PROJECT_NAME_TEMPLATE = "projectNameTemplate";
	String PROJECT_NAME_TEMPLATE_PROPERTY = JTEST_DOT + PROJECT_NAME_TEMPLATE;
	/**
	 * Property to force performing test report import during maven build lifecycle.
	 */
	String FORCE_TEST_REPORTS_IMPORT = "forceTestReportsImport";
	/**
	 * Property to force performing test report import during maven build lifecycle.
	 */
	String FORCE_TEST_REPORTS_IMPORT_PROPERTY = JTEST_DOT + FORCE_TEST_REPORTS_IMPORT;
	String SKIP_COLLECTING_TEST_INFO_DATA_PROPERTY = JTEST_DOT + "skipCollectingTestInfoData";
}
