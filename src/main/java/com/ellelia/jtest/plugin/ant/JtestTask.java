package com.ellelia.jtest.plugin.ant;

import com.ellelia.jtest.plugin.ant.type.NestedTypes;
import com.ellelia.jtest.plugin.api.IJtestPlugin;

import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import org.apache.tools.ant.BuildException;

/**
 * Runs Jtest.
 * Class Implements IJtestPlugin interface to provide behaviour required by plugins framework.
 * 
 */
public class JtestTask extends AbstractJtestTask implements IJtestPlugin
{
	/*
	 * ------------------------
	 * ANT TYPE fields
	 * ------------------------
	 */

	/** Path to config */
	private String _config = null;
	/** Path to report */
	private String _report = null;

	/**
	 * Returns path to config file to be used during Jtest execution.<br>
	 * Ant configuration related getter implementation.
	 * @see com.ellelia.jtest.plugin.api.IJtestPlugin#getConfig()
	 */
	@Override
	public String getConfig()
	{
		// The nested value and the "jtest.config" property name are both given to
		// validateParameter, which decides the returned value.
		return validateParameter(_config, IPluginConfigurationConsts.CONFIG_PROPERTY);
	}

	/*
	 * Returns path where result report should be stored.<br>
	 * Ant configuration related getter implementation.
	 * @see com.ellelia.jtest.plugin.api.IJtestPlugin#getReport()
	 */
	@Override
	public String getReport()
	{
		return validatePathParameter(_report, IPluginConfigurationConsts.REPORT_PROPERTY);
	}
	/*
	 * --------------------------------------------------
	 * ANT type add*() methods for text nested <tag>s
	 * --------------------------------------------------
	 */
	/**
	 * Sets path to config file
	 * @param config
	 */
	public void addConfiguredConfig(NestedTypes.SimpleText config)
	{
		// Each call overwrites the field, so if the tag is repeated only the last value is used.
		_config = config.getText();
	}

	/**
	 * Sets path where result report should be stored
	 * @param report
	 */
	public void addConfiguredReport(NestedTypes.SimpleText report)
	{
		// Same rule as config: a repeated report tag keeps only the last value.
		_report = report.getText();
	}

	/*
	 * ------------------------------
	 * ANT TASK defined methods
	 * ------------------------------
	 */
	/**
	 * Specifies behaviour for Jtest Task.<br>
	 * It will be called once by Ant.<br>
	 * Ant task related execute implementation.
	 */
	@Override
	public void execute() throws BuildException
	{
		try
		{
			// plugin provides test runner (runJtest) the prepared data (Collection of plugin beans) via the data file
			generateDataFile(createPluginProjects());
			// test runner is called from AbstractJtestTask
			runJtest();
		}
		catch (Exception ex)
		{
			// Every exception is wrapped in BuildException, including failures from writing the
			// data file and from the runner. Ant then reports the build as failed and keeps the
			// original cause.
			throw new BuildException(ex);
		}
	}

	@Override
	protected String getName()
	{
		return "jtest";
	}
}
