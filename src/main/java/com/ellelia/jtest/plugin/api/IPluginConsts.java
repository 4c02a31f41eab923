/*
 * Shared constants for standalone Jtest plugins: default names for metadata, runtime coverage and
 * test info files, agent defaults held as strings, list syntax, and console message prefixes.
 */
package com.ellelia.jtest.plugin.api;

import java.text.SimpleDateFormat;

/**
 * This interface contains constants used by all Jtest plugins using standalone process execution.
 */
public interface IPluginConsts {

	String EMPTY                     = "";
	String TEST_OUTCOME_JUNIT_TYPE   = "junit";

	String WILDCARD_PATTERN = "**";
	/**
	 * Separator for list-valued parameters, so two ignored IDs are written as 35n,34n.
	 */
	String LIST_PARAMETER_SEPARATOR = ",";

	/**
	 * SimpleDateFormat keeps mutable state, so concurrent callers of this single shared instance
	 * need their own synchronization.
	 */
	SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");

	String DEFAULT_METADATA_PATH = "metadata.data";
	String DEFAULT_TEST_METADATA_PATH = "test_metadata.data";
	String DEFAULT_RUNTIME_NAME = "runtime_coverage";
	String DEFAULT_RUNTIME_DIRECTORY_PATH = "runtime_coverage";
	String DEFAULT_TEST_INFO_DIRECTORY_NAME = "unit_test_data";
	String TEST_INFO_DIRECTORY_NAME_PROPERTY = "jtest.agent.test.info.data.dir.name";
	/**
	 * Resolves to runtime_coverage.data, whose suffix equals DEFAULT_RUNTIME_COVERAGE_EXTENSION.
	 */
	String DEFAULT_RUNTIME_FILENAME = DEFAULT_RUNTIME_NAME + ".data";
	String DEFAULT_RUNTIME_COVERAGE_EXTENSION = ".data";

	String DEFAULT_AGENT_SETTINGS_PATH = "agent.properties";
	String AGENT_SETTINGS_PATH_PROPERTY = "jtest.agent.properties.path";
	/**
	 * Held as a string like the boolean defaults below, so callers parse it before numeric use.
	 */
	String DEFAULT_AGENT_PORT = "8050";

	String DEFAULT_AUTOSTART_AGENT = "true";
	String DEFAULT_ENABLE_CUCUMBER_INTEGRATION = "false";
	String DEFAULT_SKIP_COLLECTING_TEST_INFO_DATA = "false";

	String MSG_JSON_FILE_CREATED_AT = "Json file created at: ";
	String MSG_EXECUTION_SKIP = "Skipping Jtest execution.";
	String MSG_MONITOR_STORED = "Monitor package has been stored in:\n";
	String MSG_EXIT_CODE = "Exit code: ";

	String JMODS = "jmods";
	String JMOD = "jmod";
	String JAVA = "java";
}
