/*
 * Prepares nested Ant tasks, or a project property, so that a forked JVM starts with the Jtest
 * coverage agent. Each addTask or addProperty call registers one enhancer. execute then builds the
 * coverage configuration, gathers compilations recorded for the projects, and writes the agent
 * settings to a properties file. Unless coverage collection is skipped, it also records class
 * metadata, and it then hands the one resulting VM argument to every enhancer. Enhancers edit the
 * nested task's RuntimeConfigurable wrapper and UnknownElement children. The nested task is
 * configured and run afterwards in a finally block, so it runs even when preparation is skipped or
 * fails.
 */
package com.ellelia.jtest.plugin.ant;

import com.ellelia.Listener;
import com.ellelia.jtest.common.util.FileUtil;
import com.ellelia.jtest.common.util.PropertiesUtil;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.execution.runtime.api.IAgentConsts;
import com.ellelia.jtest.plugin.CoverageUtil;
import com.ellelia.jtest.plugin.ant.type.Coverage;
import com.ellelia.jtest.plugin.ant.type.NestedTypes;
import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import com.ellelia.jtest.plugin.api.IPluginConsts;
import com.ellelia.jtest.plugin.api.IPluginCoverage;
import com.ellelia.jtest.util.EJDKVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.RuntimeConfigurable;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;
import org.apache.tools.ant.UnknownElement;
import org.apache.tools.ant.types.FileSet;

import com.ellelia.jtest.instrumentation.ClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;

/**
 * Coverage agent injection task. 
 * 
 * {@link AgentTask} prepares nested java and junit tasks to run with the Jtest coverage agent.
 * 
 * <dl>
 * <dt>Notes</dt>
 * <dd>Agent Task currently does support only nested <b>java</b> and <b>junit</b> tasks.</dd>
 * <dd><b>java</b> and <b>junit</b> task will be run as forked processes regardless of their fork attribute.
 *      Agent will set <b>haltonerror</b> and <b>haltonfailure</b> attributes to false.
 * </dd>
 *   
 *   <dt>Java</dt>
 *   <dd>Agent activity will add a {@code jvmarg} element with the agent argument to {@code <java>}
 *   and extend an existing {@code jvmargs} attribute.</dd>
 *   
 *   <dt>JUnit</dt>
 *   <dd>Agent activity will set the {@code <formatter>} type of {@code <junit>} to xml
 *   unless a formatter class name is given.</dd>
 * </dl>
 * 
 * @ant.category {Jtest Tasks} 
 */
public class AgentTask extends AbstractCoverageTask implements TaskContainer {

	/**
	 * Replaced by a default Coverage at the start of execute when no element is nested;
	 * getSkipCollectingCoverageFlag dereferences it, so it must be non-null before that call.
	 */
	private Coverage  _coverageParam = null;

	/**
	 * When neither this nor the agent settings property gives a path, getAgentSettings falls back
	 * to a file under the temp dir.
	 */
	private String _agentSettingsParam = null;
	
	/**
	 * Null means not given; getSkipCollectingTestInfoDataFlag then lets the property decide and
	 * defaults to false.
	 */
	private Boolean _skipCollectingTestInfoData = null;

	private String _metadataLocationParam = null;

	/**
	 * Only the most recently added task is kept for execution, while every added task still
	 * registers its own enhancer.
	 */
	private Task _taskParam = null;

	/**
	 * Filled in registration order by addTask and addProperty; when empty, execute writes no
	 * settings and builds no agent argument.
	 */
	private List<IEnhancer> _enhancers = new ArrayList<IEnhancer>();
	
	/**
	 * Returns the metadata file location.
	 * 
	 * @return file to save metadata.
	 */
	public File getMetadataLocation() {
		return getMetadataLocation(false);
	}

	/**
	 * The parameter is checked against the metadata location property through validateParameter,
	 * and getFile falls back to the default metadata path.
	 */
	public File getMetadataLocation(boolean useLast) {
		return getFile(validateParameter(_metadataLocationParam,
				IPluginConfigurationConsts.METADATA_LOCATION_PROPERTY), IPluginConsts.DEFAULT_METADATA_PATH, useLast);
	}

	public Task getTask() {
		return _taskParam;
	}

	@Override
	public void execute() throws BuildException {
		// The finally block runs the nested task on every path out of this block: skip, no
		// enhancers, a thrown BuildException, or success.
		try {
			// Default coverage configuration when none is nested.
			if (_coverageParam == null) {
				_coverageParam = new Coverage(getProject());
			}
			// The coverage configuration is converted before the skip check, so the conversion
			// runs even on a skipped build.
			final IPluginCoverage coverageConfig = _coverageParam
			    .toCoverageConfig(getProject());
			if (getSkip()) {
				log("Skipped.");
				return;
			}
			if (_enhancers.isEmpty()) {
				log("Nothing to do. Skipping");
				return;
			}
			final Set<ICompilationData> compilations = createCompilations();
			final Properties agentSettings = createAgentSettings(compilations,
					coverageConfig, getRuntimeDir(), getTestInfoDir());
			// Metadata collection takes the raw Coverage element rather than coverageConfig,
			// because listAppClasses needs its filesets and pattern lists.
			if (!getSkipCollectingCoverageFlag()) {
				collectMetadata(compilations, _coverageParam,
						getMetadataLocation(), this);
			}
			// Throws when the agent jar is missing; the enhancers are then never called, yet the
			// finally block still runs the nested task unmodified.
			final String vmArg = createAgentVmArgs(agentSettings);
			// Every enhancer receives the same argument string, so a java task and a property both
			// point at the one settings file.
			for (IEnhancer enhancer : _enhancers) {
				enhancer.enhance(vmArg, this.getProject());
			}
		} finally {
			executeTask();
		}
	}

	/**
	 * maybeConfigure applies the attributes and children that the enhancers added to the wrapper,
	 * so it has to come after enhance and before execute.
	 */
	private void executeTask() throws BuildException {
		if (_taskParam == null) {
			log("No task to execute.");
			return;
		}
		log("Executing nested task.");
		_taskParam.maybeConfigure();
		_taskParam.execute();
	}

	@Override
	protected String getName() {
		return "jtest-agent";
	}

	/**
	 * Sets nested build task.
	 * 
	 * Task will be modified to track coverage.
	 * @param task nested tasks
	 * @ant.not-required
	 */
	@Override
	public void addTask(Task task) {
		_taskParam = task;
		// A null task still gets an enhancer, one that only logs that there is nothing to process.
		_enhancers.add(EnhancerFactory.createEnhancer(task));
	}

	/**
	 * Sets property to holding build vm arguments.
	 * 
	 * When set executed task must read value and use it as vm arguments.
	 * @param property output property.
     * @ant.not-required
	 */
	public void addProperty(String property) {
		// The property name is resolved against the agent property setting; at execute time its
		// enhancer stores the agent VM argument in that project property.
		_enhancers.add(EnhancerFactory.createEnhancer(validateParameter(
				property, IPluginConfigurationConsts.AGENT_PROPERTY_PROPERTY)));
	}

	/**
	 * Configured coverage.
	 * 
	 * @param coverage
	 * @ant.not-required Define includes and excludes.
	 */
	public void addConfiguredCoverage(Coverage coverage) {
		// Repeated coverage elements replace each other, so the last one wins.
		_coverageParam = coverage;
	}

	/**
	 * Set skipping collecting test info data.
	 *
	 * @param skip skip flag
	 * @ant.not-required
	 */
	public void addConfiguredSkipCollectingTestInfoData(NestedTypes.BooleanText skip) {
		_skipCollectingTestInfoData = skip.getBoolean();
	}

	/**
	 * Set path to Jtest Agent settings file.
	 * 
	 * @param path settings file
	 * @ant.not-required
	 */
	public void addAgentSettings(String path) {
		_agentSettingsParam = path;
	}

	/**
	 * Create coverage metadata.
	 * 
	 * @param compilations compilations of java code.
	 * @param coverageConfig coverage task configuration.
	 * @param metadataLocation where to store metadata.
	 * @param currentTask task where this method is invoked.
	 */
	static void collectMetadata(Collection<ICompilationData> compilations,
			Coverage coverageConfig, File metadataLocation, Task currentTask) {
		// The scope is the union of the files in the coverage includes fileset and the class files
		// found by scanning each compilation's binary path.
		final List<File> scope = listAppClasses(compilations, coverageConfig,
				currentTask);
		// Builds a metadata-only configuration with an empty classpath container, so no class is
		// rewritten for running here.
		final InstrumentationConfiguration instrumentationConfig = InstrumentationConfiguration
				.collectMetadata(scope, metadataLocation, ClasspathContainer
						.newBuilder().build());
		final ClassInstrumentator instrumentator = new ClassInstrumentator(
				instrumentationConfig, ClassInstrumentator.Scope.Code);
		int instrumentedCount = instrumentator.doWork();
		// An empty scope stays silent, since there was nothing to process; only candidates with
		// zero results are reported as an error.
		if (instrumentedCount == 0 && !scope.isEmpty()) {
			currentTask.log(String.format(
					"No class processed, there will be no coverage for project: %s", 
					currentTask.getProject().getName()), 
					Project.MSG_ERR);
		}
	}

	private static List<File> listAppClasses(
			Collection<ICompilationData> compilations,
			Coverage coverageConfig, Task currentTask) {
		// The set removes files found both through the fileset and by the directory scan; the
		// returned list has no set order.
		final Set<File> fileSet = new HashSet<File>();
		final Project project = currentTask.getProject();
		// Files from the includes fileset are added directly, so the exclude patterns below do not
		// filter them.
		fileSet.addAll(getFiles(coverageConfig.getIncludes(project)
				.getResources()));
		// Binary paths of several compilations may repeat, and the set stops a directory from
		// being scanned twice.
		final Set<String> classDirs = new HashSet<String>();
		for (ICompilationData compilation : compilations) {
			classDirs.addAll(compilation.getBinarypath());
		}
		final List<String> includes = new ArrayList<String>();
		final List<String> excludes = new ArrayList<String>();
		includes.addAll(CoverageUtil.wildcardIfEmpty(coverageConfig
				.getIncludes(project).getList(false)));
		excludes.addAll(wildcardTestIfEmpty(coverageConfig
				.getExcludes(project).getList(false)));
		excludes.addAll(coverageConfig.getTestIncludes(project).getList(false));
		final String[] aIncludes = includes.toArray(new String[includes.size()]);
		final String[] aExcludes = excludes.toArray(new String[excludes.size()]);
		for (String classDir : classDirs) {
			DirectoryScanner scanner = new DirectoryScanner();
			// Patterns are matched against paths relative to classDir, and matches are rebuilt
			// into files under that directory.
			scanner.setBasedir(classDir);
			scanner.setIncludes(aIncludes);
			scanner.setExcludes(aExcludes);
			scanner.scan();
			for (String path : scanner.getIncludedFiles()) {
				fileSet.add(new File(classDir, path));
			}
		}
		return new ArrayList<File>(fileSet);
	}

	/**
	 * Gives the explicit path or property value as it stands; the fallback is made absolute under
	 * the temp dir.
	 */
	public String getAgentSettings() {
		String agentSettings = validateParameter(_agentSettingsParam,
				IPluginConfigurationConsts.AGENT_SETTINGS_PROPERTY);
		if (agentSettings == null) {
			agentSettings = new File(getTempDir(), IPluginConsts.DEFAULT_AGENT_SETTINGS_PATH)
					.getAbsolutePath();
		}
		return agentSettings;
	}

	/**
	 * Merges the compilations of every project returned by ProjectHandler; the set drops
	 * duplicates across projects.
	 */
	private Set<ICompilationData> createCompilations() {
		Map<Project, Listener.ProjectDataContainer> projects = ProjectHandler
				.getProjectsData(getProject(), this);
		Set<ICompilationData> compilations = new HashSet<ICompilationData>();
		for (Listener.ProjectDataContainer projectData : projects.values()) {
			compilations.addAll(projectData.getCompilations());
		}
		return compilations;
	}

	private static List<File> getFiles(FileSet fileSet) {
		// A missing fileset contributes no files instead of failing.
		if (fileSet == null) {
			return Collections.emptyList();
		}
		File baseDir = fileSet.getDir();
		List<File> files = new ArrayList<File>();
		DirectoryScanner scanner = fileSet.getDirectoryScanner();
		scanner.scan();
		for (String file : scanner.getIncludedFiles()) {
			files.add(new File(baseDir, file));
		}
		return files;
	}

	private Properties createAgentSettings(
			Collection<ICompilationData> compilations,
			IPluginCoverage coverageConfig, File runtimeData, File testInfoDir) {
		final Properties settings = new Properties();
		final List<String> includes = new ArrayList<String>(CoverageUtil
				.scanCompilationsForIncludes(compilations));
		final List<String> excludes = new ArrayList<String>();
		final List<String> testIncludes = new ArrayList<String>();
		final List<String> testExcludes = new ArrayList<String>();
		// With no coverage configuration, only the patterns from the compilations and the defaults
		// are written.
		if (coverageConfig != null) {
			includes.addAll(coverageConfig.getIncludes());
			excludes.addAll(coverageConfig.getExcludes());
			testIncludes.addAll(coverageConfig.getTestIncludes());
			testExcludes.addAll(coverageConfig.getTestExcludes());
		}
		PropertiesUtil.addListProperty(settings, IAgentConsts.INCLUDES_PARAM.property(),
				CoverageUtil.wildcardIfEmpty(includes));
		PropertiesUtil.addListProperty(settings, IAgentConsts.EXCLUDES_PARAM.property(),
				excludes);
		PropertiesUtil.addListProperty(settings, IAgentConsts.TEST_INCLUDES_PARAM.property(),
				wildcardTestIfEmpty(testIncludes));
		PropertiesUtil.addListProperty(settings, IAgentConsts.TEST_EXCLUDES_PARAM.property(),
				testExcludes);
		settings.setProperty(IAgentConsts.RUNTIME_DATA_PARAM.property(), FileUtil.toCanonicalPath(runtimeData
				.getAbsolutePath()));
		settings.setProperty(IAgentConsts.TEST_INFOS.property(),   FileUtil.toCanonicalPath(testInfoDir
				.getAbsolutePath()));
		settings.setProperty(IAgentConsts.SKIP_COLLECTING_TEST_INFO.property(),
				getSkipCollectingTestInfoDataFlag().toString());
		settings.setProperty(IAgentConsts.SKIP_COLLECTING_COVERAGE.property(),
				getSkipCollectingCoverageFlag().toString());
		settings.setProperty(IAgentConsts.SERVER_ENABLED.property(),         Boolean.FALSE.toString());
		settings.setProperty(IAgentConsts.AUTOSTART.property(),              Boolean.TRUE.toString());

		return settings;
	}

	/**
	 * The agent jar is looked up under getHome() first, so a broken installation fails before any
	 * settings file is written. The settings are stored next because the VM argument refers to the
	 * file. The JDK version comes from the JVM running Ant.
	 */
	protected String createAgentVmArgs(Properties agentSettings) throws BuildException {
		File agentFile = new File(getHome(), IAgentConsts.AGENT_RELATIVE_PATH);
		if (!agentFile.exists()) {
			throw new BuildException(String.format("Jtest Agent path %s does not exist. Check installation package.",
					agentFile.getAbsolutePath()));
		}
		File settingsFile = storeSettings(agentSettings);
		try {
			EJDKVersion version = EJDKVersion.toJDKVersion( System.getProperty("java.vm.specification.version") );
			return CoverageUtil.createAgentVmArg(agentFile,	settingsFile, version);
		} catch (FileNotFoundException fnfe) {
			// The missing-file error is rethrown as a BuildException so that Ant reports it as a
			// build failure.
			throw new BuildException(fnfe.getMessage(), fnfe);
		}
	}

	private Boolean getSkipCollectingTestInfoDataFlag() {
		Boolean skipCollectingTestInfoDataParam = validateParameter(_skipCollectingTestInfoData, IPluginConfigurationConsts.SKIP_COLLECTING_TEST_INFO_DATA_PROPERTY);
		// Null from validateParameter means the flag was set nowhere, which counts as false.
		return skipCollectingTestInfoDataParam != null ? skipCollectingTestInfoDataParam : false;
	}

	private Boolean getSkipCollectingCoverageFlag() {
		// The Coverage element is converted again on each call; execute calls this twice, once
		// through createAgentSettings.
		final IPluginCoverage coverageConfig  =  _coverageParam.toCoverageConfig(getProject());
		boolean skipCoverageProjectConf       = coverageConfig.isSkip();
		// The project's coverage skip value goes in as the parameter value, checked against the
		// coverage skip property.
		Boolean skipCollectingCoverage        = validateParameter(Boolean.valueOf(skipCoverageProjectConf), IPluginConfigurationConsts.COVERAGE_SKIP_PROPERTY);
		return skipCollectingCoverage != null ? skipCollectingCoverage : false;
	}

	private static List<String> wildcardTestIfEmpty(List<String> list) {
		if (list != null && !list.isEmpty()) {
			return list;
		}
		return Collections.singletonList("**/*Test.class");
	}
	
	private File storeSettings(Properties settings) throws BuildException {
		final File settingsFile = new File(FileUtil
				.toCanonicalPath(getAgentSettings()));
		// A directory at the settings path fails the build instead of being overwritten.
		if (settingsFile.isDirectory()) {
			log("Paramter \"agentSettings\" points to directory.",
					Project.MSG_ERR);
			throw new BuildException("File " + settingsFile
					+ " is a directory.");
		}
		// An existing settings file is deleted so the file is written anew from the current
		// settings.
		if (settingsFile.isFile()) {
			log("Deleting existing Agent settings file.", Project.MSG_ERR);
			settingsFile.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(settingsFile);
			settings.store(out, String.format(
					"Jtest Agent settings generate from project: %s", getProject()
							.getName()));
		} catch (IOException ioe) {
			throw new BuildException("Unable to save Agent settings file.", ioe);
		} finally {
			// The stream is closed on both the success and the failure path, and any close error
			// is dropped.
			IOUtils.closeQuietly(out);
		}
		return settingsFile;
	}
	
	/**
	 * Applies the agent VM argument to one target, either a nested task or a project property.
	 */
	private interface IEnhancer {
		void enhance(String vmArg, Project owner);
	}

	private static class EnhancerFactory {

		/**
		 * Dispatches on the task name as written in the build file: java and junit get their own
		 * enhancers, while any other name or a null task gets one that only logs.
		 */
		public static IEnhancer createEnhancer(Task task) {
			if (task == null) {
				return new UnsupportedTaskEnhancer(task);
			}
			String name = task.getTaskName();
			if ("java".equals(name)) {
				return new JavaTaskEnhancer(task);
			}
			if ("junit".equals(name)) {
				return new JunitTaskEnhancer(task);
			}
			return new UnsupportedTaskEnhancer(task);
		}

		public static IEnhancer createEnhancer(String property) {
			return new PropertyEnhancer(property);
		}

		private static class PropertyEnhancer implements IEnhancer {
			private final String _property;
			public PropertyEnhancer(String property) {
				_property = property;
			}
			@Override
			public void enhance(String vmArg, Project owner) {
				owner.log(String.format("Setting property %s=%s", _property,
						vmArg));
				owner.setProperty(_property, vmArg);
			}
		}

		private static class UnsupportedTaskEnhancer implements IEnhancer {
			private final Task _task;
			public UnsupportedTaskEnhancer(Task task) {
				_task = task;
			}
			@Override
			public void enhance(String vmArg, Project owner) {
				if (_task == null) {
					owner.log("No task to process.");
				} else {
					owner.log(String.format("Task %s is not supported.",
							_task.getTaskName()));
				}
			}
		}

		/**
		 * Runs the shared fork, halt and jvmarg changes first, then makes sure the formatter
		 * yields xml.
		 */
		private static class JunitTaskEnhancer extends JavaBaseEnhancer {
			private static final String _FORMATTER_ELEM_NAME = "formatter";
			private static final String _FORMATTER_TYPE_XML = "xml";

			public JunitTaskEnhancer(Task task) {
				super(task);
			}
			
			@Override
			public void enhance(String vmArg, Project project) {
				super.enhance(vmArg, project);
				RuntimeConfigurable taskConfig = _task
					.getRuntimeConfigurableWrapper();
				// Only the first formatter child is found and changed; any later formatter
				// elements are left as they are.
				RuntimeConfigurable formatterConfig = findElement(taskConfig,
					_FORMATTER_ELEM_NAME);
				if (formatterConfig == null) {
					// The new formatter is added both as an UnknownElement child and as a wrapper
					// child so that configuration creates it; the cast requires the nested task to
					// be an UnknownElement.
					UnknownElement element = createElement(_FORMATTER_ELEM_NAME);
					((UnknownElement) _task).addChild(element);
					formatterConfig = element.getRuntimeConfigurableWrapper();
					taskConfig.addChild(formatterConfig);
				}
				Hashtable<String, Object> formatterAttrs = formatterConfig
						.getAttributeMap();
				String formatterType = (String) formatterAttrs.get("type");
				String formatterClassname = (String) formatterAttrs.get("classname");
				// A custom formatter class is left untouched and only logged, since its output
				// type cannot be set here.
				if (formatterClassname != null) {
					project.log(String.format("Formatter \"%s\" has to produce xml report.",
							formatterClassname));
				} else
				if (!_FORMATTER_TYPE_XML.equals(formatterType)) {
					if (formatterType == null) {
						project.log(String.format("Setting up %s type to \"%s\".",
							_FORMATTER_ELEM_NAME, _FORMATTER_TYPE_XML));
					} else {
						project.log(String.format("Overriding %s type. From \"%s\" to \"%s\".",
							_FORMATTER_ELEM_NAME, formatterType, _FORMATTER_TYPE_XML));
					}
					// For example, type plain is overridden to xml, a missing type is set to xml,
					// and type xml passes through without a log line.
					formatterConfig.setAttribute("type", _FORMATTER_TYPE_XML);
				}
			}
		}

		/**
		 * Besides the shared jvmarg element, extends a jvmargs attribute that is already present,
		 * using CoverageUtil.
		 */
		private static class JavaTaskEnhancer extends JavaBaseEnhancer {
			private static final String _JVMARGS_ATTR_NAME = "jvmargs";
			public JavaTaskEnhancer(Task task) {
				super(task);
			}
			@Override
			public void enhance(String vmArg, Project project) {
				super.enhance(vmArg, project);
				RuntimeConfigurable runtimeConfig = _task
				    .getRuntimeConfigurableWrapper();
				String jvmArgs = (String) runtimeConfig.getAttributeMap().get(
					_JVMARGS_ATTR_NAME);
				// With no jvmargs attribute, the jvmarg element added by the base class already
				// carries the agent.
				if (jvmArgs == null) {
					return;
				}
				final String newVmArgs = CoverageUtil.extendVmArgs(jvmArgs,
						vmArg);
				project.log(String.format("Overriding \"%s\" attribute. From \"%s\" to \"%s\".",
					_JVMARGS_ATTR_NAME, jvmArgs, newVmArgs));
				runtimeConfig.setAttribute(_JVMARGS_ATTR_NAME, newVmArgs);
			}
		}

		/**
		 * Shared by both task enhancers: forces forking, turns off halting on errors and failures,
		 * and adds a jvmarg element carrying the agent argument.
		 */
		private static abstract class JavaBaseEnhancer implements IEnhancer {
			private static final String _JVMARG_ELEM_NAME = "jvmarg";
			private static final String _FORK_ATTR_NAME = "fork";
			private static final String _HALTONERROR_ATTR_NAME = "haltonerror";
			private static final String _HALTONFAILURE_ATTR_NAME = "haltonfailure";
			protected final Task _task;

			public JavaBaseEnhancer(Task task) {
				_task = task;
			}

			@Override
			public void enhance(String vmArg, Project project) {
				RuntimeConfigurable taskConfig = _task.getRuntimeConfigurableWrapper();
				// Forking is needed because a jvmarg only reaches a separate JVM; with halting
				// off, test errors cannot stop the build before coverage is written.
				setBooleanAttribute(project, taskConfig, _FORK_ATTR_NAME,         Boolean.TRUE);
				setBooleanAttribute(project, taskConfig, _HALTONERROR_ATTR_NAME,  Boolean.FALSE);
				setBooleanAttribute(project, taskConfig, _HALTONFAILURE_ATTR_NAME,Boolean.FALSE);
				Object forkAttr = taskConfig.getAttributeMap().get(_FORK_ATTR_NAME);
				if (forkAttr != null) {
					String forkAttrVal = project.replaceProperties(forkAttr.toString());
					if (!Project.toBoolean(forkAttrVal)) {  
						project.log(String.format("Setting value of \"%s\" attribute to \"%s\"", _FORK_ATTR_NAME, Boolean.TRUE.toString()));
						taskConfig.setAttribute(_FORK_ATTR_NAME, Boolean.TRUE.toString());
					}
				}
		
				// The jvmarg goes both into the wrapper and into the UnknownElement children, and
				// its line attribute lets Ant split vmArg on spaces into separate arguments.
				UnknownElement element = createElement(_JVMARG_ELEM_NAME);
				RuntimeConfigurable vmArgConfig = element.getRuntimeConfigurableWrapper();
				project.log(String.format("Setting up %s element value to \"%s\"", _JVMARG_ELEM_NAME, vmArg));
				vmArgConfig.setAttribute("line", vmArg);
				taskConfig.addChild(vmArgConfig);
				((UnknownElement) _task).addChild(element);
			}
		}
		
		/**
		 * Property references are resolved before the value is compared, and an absent attribute
		 * counts as false. For example, a missing fork is set to true, a missing haltonerror is
		 * left absent, and haltonfailure="${h}" with h=true is set to false.
		 */
		static void setBooleanAttribute(Project project, RuntimeConfigurable config, String attrName, Boolean attrValue) {
			Object attr    = config.getAttributeMap().get(attrName);
			boolean nAttrVal = Project.toBoolean(project.replaceProperties((String)attr));
			if (attrValue.equals(nAttrVal))
			  return;
			project.log(String.format("Setting value of \"%s\" attribute to \"%s\"", attrName, attrValue));
			config.setAttribute(attrName, attrValue.toString());
		}

		/**
		 * The same name serves as task name and qualified name, so the element has no namespace.
		 */
		static UnknownElement createElement(String name) {
			UnknownElement element = new UnknownElement(name);
			element.setTaskName(name);
			element.setQName(name);
			return element;
		}

		/**
		 * Returns the first direct child whose element tag equals name, or null when either
		 * argument is null or no child matches.
		 */
		static RuntimeConfigurable findElement(
				RuntimeConfigurable runtimeConfig, String name) {
			if (name == null || runtimeConfig == null) {
				return null;
			}
			Enumeration<RuntimeConfigurable> children = runtimeConfig.getChildren();
			while (children.hasMoreElements()) {
				RuntimeConfigurable childElement = children.nextElement();
				if (name.equals(childElement.getElementTag())) {
					return childElement;
				}
			}
			return null;
		}
	} // End of EnhancerFactory 
}
