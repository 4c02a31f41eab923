/*
 * Builds a portable coverage monitor package from the Ant build that a Jtest build listener
 * observed. execute resolves the coverage settings and stops early when skipping is requested. It
 * then gathers the listener's project data, attaches per-project static coverage metadata and
 * writes agent settings into a staging folder. Next it runs Jtest in monitor mode with a fixed
 * built-in configuration, and finally packs the report, agent settings and Jtest home into the
 * monitor location. The directory returned by getTempDir is shared by every step: it holds the
 * metadata files, the staging folder and the report, and by default the package itself.
 */
package com.ellelia.jtest.plugin.ant;

import com.ellelia.jtest.plugin.CoverageUtil;
import com.ellelia.jtest.plugin.JtestPluginUtil;
import com.ellelia.jtest.plugin.PluginProject;
import com.ellelia.jtest.plugin.PluginTestOutcomes;
import com.ellelia.jtest.plugin.ant.type.Coverage;
import com.ellelia.jtest.plugin.ant.type.NestedTypes;
import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import com.ellelia.jtest.plugin.api.IPluginConsts;
import com.ellelia.jtest.plugin.api.IPluginCoverage;
import com.ellelia.jtest.plugin.api.IPluginTestOutcomes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Instruments application for coverage.
 *
 */
public class MonitorTask extends AbstractJtestTask
{
	/*
	 * ------------------------
	 * ANT TYPE fields 
	 * ------------------------
	 */
	private Coverage _coverageParam = null;
	
	/**
	 * Both flags stay null until their nested element is given, so the private getters below can
	 * tell an unset flag apart from false and fall back to validateParameter and then a default.
	 */
	private Boolean _agentServerEnabled = null;
	private Boolean _autostartAgent = null;
	/**Path where monitor package should be stored.*/
	private File _monitorLocation = null;
	/*
	 * --------------------------------------------------
	 * ANT type add*() methods for text nested <tag>s
	 * --------------------------------------------------
	 */
	/**
	 * Sets coverage element
	 * @param coverage coverage element
	 */
	public void addConfiguredCoverage(Coverage coverage)
	{
		_coverageParam = coverage;
	}
	
	/**
	 * Sets value of agentServerEnabled flag
	 * @param agentServerEnabled enabled flag
	 */
	public void addConfiguredAgentServerEnabled(NestedTypes.BooleanText agentServerEnabled)
	{
		_agentServerEnabled = agentServerEnabled.getBoolean();
	}
	
	/**
	 * Sets value of autostartAgent flag
	 * @param agentServerEnabled autostart flag
	 */
	public void addConfiguredAutostartAgent(NestedTypes.BooleanText agentServerEnabled)
	{
		_autostartAgent = agentServerEnabled.getBoolean();
	}

	/**
	 * Sets path where monitor package should be stored
	 * @param monitorLocation
	 */
	public void addConfiguredMonitorLocation(NestedTypes.SimpleText monitorLocation)
	{
		_monitorLocation = new File(monitorLocation.getText());
	}
	
	/**
	 * Resolves the flag through validateParameter with the configured value and its property name;
	 * when that yields null the agent server counts as enabled.
	 */
	private boolean getAgentServerEnabled()
	{
		Boolean agentServerEnabled = validateParameter(_agentServerEnabled, IPluginConfigurationConsts.AGENT_SERVER_ENABLED_PROPERTY);
		return (agentServerEnabled != null) ? agentServerEnabled.booleanValue() : true;
	}
	
	/**
	 * Same resolution as getAgentServerEnabled: a null result from validateParameter means
	 * autostart is on.
	 */
	private boolean getAutostartAgent()
	{
		Boolean autostartAgent = validateParameter(_autostartAgent, IPluginConfigurationConsts.AUTOSTART_AGENT_PROPERTY);
		return (autostartAgent != null) ? autostartAgent.booleanValue() : true;
	}

	/**
	 * Returns built-in coverage config.<br>
	 * Ant configuration related getter implementation.
	 * @see com.ellelia.jtest.plugin.api.IJtestPlugin#getConfig()
	 */
	@Override
	public String getConfig()
	{
		return "builtin://Calculate Application Coverage";
	}

	/*
	 * Returns path where result report should be stored.<br>
	 * Ant configuration related getter implementation.
	 * @see com.ellelia.jtest.plugin.api.IJtestPlugin#getReport()
	 */
	@Override
	public String getReport()
	{
		// The report goes to the shared temporary directory, which is where execute later looks
		// for coverage.xml when building the kit.
		return getTempDir();
	}

	@Override
	protected String getName()
	{
		return "jtest-monitor";
	}
	
	/**
	 * Specifies behaviour for Jtest Task.<br>
	 * Overrides method of org.apache.tools.ant.Task.<br>
	 * It will be called once by Ant.
	 */
	@Override
	public void execute() throws BuildException
	{
		// Without a nested coverage element an empty Coverage is used, so every list and the skip
		// flag come from project or system properties instead.
		if (_coverageParam == null)
		{
			_coverageParam = new Coverage(getProject());
		}
		IPluginCoverage coverage = _coverageParam.toCoverageConfig(getProject());
		// Checked before any project data is collected or any settings file is written.
		if (getSkip() || coverage.isSkip())
		{
			log("Skipping Jtest execution.", Project.MSG_INFO);
			return;
		}
		// The default package location is the default monitor name inside the temporary directory,
		// used only when no monitorLocation element was given.
		if (_monitorLocation == null)
		{
			_monitorLocation = new File(getTempDir(), IPluginConfigurationConsts.MONITOR_NAME_DEFAULT);
		}
		try
		{
			// Staging folder for the kit; agent settings are written under it and the whole folder
			// is passed to storeMonitoringKit.
			File monitorTemp = new File(getTempDir(), "monitor");
			
			Collection<PluginProject> projects = createPluginProjects();
			// Metadata is attached before the agent settings and the data file are produced,
			// because both are built from this enriched collection.
			projects = addStaticCoverage(projects);
			Properties agentSettings = CoverageUtil.createAgentSettings(projects,
					coverage,
					null,
					getAgentServerEnabled(),
					getAutostartAgent(),
					false);
			// A path relative to the staging folder, so the settings file sits inside the folder
			// that gets packaged.
			File agentSettingsFile = new File(monitorTemp, IPluginConsts.DEFAULT_AGENT_SETTINGS_PATH);
			CoverageUtil.storeProperties(agentSettings, agentSettingsFile);
			
			generateDataFile(projects);
			setMonitor(true);
			
			runJtest();
			
			// Expects coverage.xml in the report directory, that is the temporary directory, which
			// is why this step comes after runJtest.
			CoverageUtil.storeMonitoringKit(new File(getReport(), "coverage.xml"),
					agentSettingsFile,
					_monitorLocation,
					new File(getHome()),
					monitorTemp);
			
			log("Monitor package has been stored in:\n" + _monitorLocation, Project.MSG_INFO);
		}
		catch (Exception ex)
		{
			// Any failure, whether from collecting listener data, writing files or running Jtest,
			// is rethrown as a BuildException so Ant fails the build.
			throw new BuildException(ex);
		}
	}
	
	/**
	 * Returns a new list in which each project whose metadata collection left a file carries an
	 * extra test outcome named coverage.metadata. That outcome points at the file's absolute path.
	 * Projects without a file are kept unchanged, and the order follows the input's iteration
	 * order. An empty input is returned as the very same collection object.
	 */
	Collection<PluginProject> addStaticCoverage(Collection<PluginProject> projects)
	{
		if (projects.isEmpty())
		{
			return projects;
		}
		List<PluginProject> projectsWithMetadata = new ArrayList<PluginProject>();
		for (PluginProject project : projects)
		{
			// Called once per project with the same base name in the temporary directory; the name
			// it returns is where this project's metadata is collected and then checked.
			File metadataLocation = JtestPluginUtil.findSimilarFreeName(new File(getTempDir(), "coverage.metadata"));

			AgentTask.collectMetadata(project.getCompilations(),
					_coverageParam,
					metadataLocation,
					this);
			
			// Whether metadata was produced is decided only by this existence test.
			if (metadataLocation.exists())
			{
				// The existing reports are copied into a new set through a raw cast, so adding the
				// metadata outcome leaves the original project's report set unchanged.
				Set<IPluginTestOutcomes> testOutcomes = new HashSet<IPluginTestOutcomes>((Set) project.getReports());
				testOutcomes.add(new PluginTestOutcomes("coverage.metadata", Collections.singleton(metadataLocation.getAbsolutePath())));
				// A replacement project is built because the outcome set is given at construction.
				// Name, compilations and location are carried over, with the fixed values "Ant"
				// and an empty string as the last two arguments.
				projectsWithMetadata.add(new PluginProject(project.getName(),
						project.getCompilations(),
						project.getLocation(),
						testOutcomes,
						"Ant",
						""));
			}
			else
			{
				projectsWithMetadata.add(project);
			}
		}
		return projectsWithMetadata;
	}
}
