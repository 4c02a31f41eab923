/*
 * An Ant build listener that inspects each task as it finishes and records what it finds in a
 * container kept per Project. Javac tasks become compilation descriptions built from their paths,
 * patterns, encoding and source level. Instrumentation, agent and junit tasks become test outcomes
 * that point at coverage data, listener output or directories of XML reports. The
 * Project-to-container map is filled lazily by the synchronized getDescription and exposed through
 * getProjectsMap. A static block resolves, once per class load, the reflective handle from a
 * NameEntry to its owning PatternSet and the default boot classpath.
 */
package com.ellelia;

import com.ellelia.jtest.plugin.BootClasspathFinder;
import com.ellelia.jtest.plugin.PluginCompilation;
import com.ellelia.jtest.plugin.TestOutcome;
import com.ellelia.jtest.plugin.XmlDirectoryScanner;
import com.ellelia.jtest.plugin.ant.AbstractInstrumentTask;
import com.ellelia.jtest.plugin.ant.AgentTask;
import com.ellelia.jtest.plugin.ant.InstrumentTask;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.exception.BootClasspathNotFoundException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.RuntimeConfigurable;
import org.apache.tools.ant.SubBuildListener;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.UnknownElement;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.optional.junit.BatchTest;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTask;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTest;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.PatternSet;
import org.apache.tools.ant.types.PatternSet.NameEntry;

public class Listener implements SubBuildListener {
	private static final String _ANT_JAVA_VERSION_PROPERTY = "ant.java.version";
	private static final String _FILE_ENCODING_PROEPRTY = "file.encoding";
	private static final String _MODULEPATH_METHOD = "getModulepath";
	private static final String _MODULESOURCEPATH_METHOD = "getModulesourcepath";
	/**
	 * Reference from a NameEntry to the PatternSet that owns it, made accessible in the static
	 * block; it stays null if that lookup fails, and getPatternSet then hands back empty
	 * PatternSets.
	 */
	private static final Field _NAME_ENTRY_OUTER_CLASS;
	private static final String _DOT = ".";

	/**
	 * Boot classpath used for any javac task that sets none of its own; it is an empty list when
	 * BootClasspathFinder throws.
	 */
	private static final List<String> _DEFAULT_BOOT_CLASSPATH;


	/**
	 * Collects the compilations and test outcomes of one project. The LinkedHashSets keep
	 * insertion order and drop entries equal to ones already present. The add methods are
	 * synchronized, but the getters return the live sets without locking.
	 */
	public static class ProjectDataContainer {
		private Set<IPluginCompilation> _compilations = new LinkedHashSet<>();
		private Set<TestOutcome>        _testOutcomes = new LinkedHashSet<>();


		public synchronized void addCompilation(IPluginCompilation compilation) {
			_compilations.add(compilation);
		}

		public synchronized void addCompilations(Set<IPluginCompilation> compilations) {
			_compilations.addAll(compilations);
		}

		public synchronized void addTestOutcome(TestOutcome result) {
			_testOutcomes.add(result);
		}

		public synchronized void addTestResults(Set<TestOutcome> testOutcomes) {
			_testOutcomes.addAll(testOutcomes);
		}

		@Override
		public boolean equals(Object obj) {
			if(obj == null) {
				return false;
			} else if(obj == this) {
				return true;
			} else if(getClass().equals(obj.getClass())) {
				ProjectDataContainer dataContainer = (ProjectDataContainer) obj;
				return _compilations.equals(dataContainer._compilations) &&
					   _testOutcomes.equals(dataContainer._testOutcomes);
			}
			return false;
		}

		public Set<IPluginCompilation> getCompilations() {
			return _compilations;
		}

		public Set<TestOutcome> getTestOutcomes() {
			return _testOutcomes;
		}

		@Override
		public int hashCode() {
			// Hashes the same two sets that equals compares, so equal containers get equal hash
			// codes.
			return Arrays.hashCode(new Object[] {_compilations, _testOutcomes});
		}

		@Override
		public String toString() {
			return "projectData [javac=" + Arrays.toString(_compilations.toArray(new IPluginCompilation[_compilations.size()])) +
				   ", testResult=" + Arrays.toString(_testOutcomes.toArray(new TestOutcome[_testOutcomes.size()])) + "]";
		}

	}


	static {
		Field field = null;
		try {
			// Any failure here is printed and leaves the field null instead of failing class
			// loading.
			field =  NameEntry.class.getDeclaredField("this$0");
			field.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		_NAME_ENTRY_OUTER_CLASS = field;

		List<String> classpath = null;
		try {
			classpath = BootClasspathFinder.find();
		} catch (BootClasspathNotFoundException bcnfe) {
			System.out.println(bcnfe.getMessage());
			classpath = Collections.emptyList();
		}
		_DEFAULT_BOOT_CLASSPATH = classpath;
	}

	/**
	 * Not synchronized itself; only getDescription guards writes, and getProjectsMap returns the
	 * live map.
	 */
	private final Map<Project,ProjectDataContainer> _projects = new HashMap<>();

	/**
	 * Flattens the entries of each non-null Path in argument order; for example, paths "a:b" and
	 * "c" give [a, b, c]. A null or empty argument array gives an immutable empty list, otherwise
	 * a new mutable list is returned.
	 */
	public static List<String> explodePath(Path... paths) {
		if(paths == null || paths.length == 0) {
			return Collections.emptyList();
		}
		List<String> pathsList = new ArrayList<>();
		for(Path path: paths) {
			if(path != null) {
				for(String singlePath: path.list()) {
					pathsList.add(singlePath);
				}
			}
		}
		return pathsList;
	}

	@Override
	public void buildFinished(BuildEvent event) {
		// do nothing
	}

	@Override
	public void buildStarted(BuildEvent event) {
		// do nothing
	}

	public Map<Project,ProjectDataContainer> getProjectsMap() {
		return _projects;
	}

	@Override
	public void messageLogged(BuildEvent event) {
		// do nothing
	}

	@Override
	public void subBuildFinished(BuildEvent event) {
		// do nothing
	}

	@Override
	public void subBuildStarted(BuildEvent event) {
		// do nothing
	}

	@Override
	public void targetFinished(BuildEvent event) {
		// do nothing
	}

	@Override
	public void targetStarted(BuildEvent event) {
		// do nothing
	}

	@Override
	public void taskFinished(BuildEvent event) {
		// Unwraps UnknownElement wrappers first; a null result, or a task of none of the four
		// types below, is ignored.
		Task task = extractTask(event);
		if(task == null) {
			return;
		}
		if (task instanceof Javac) {
			Project project = task.getProject();
			getDescription(task.getProject()).
					addCompilation(
						getPluginCompilation(project, (Javac)task, _DEFAULT_BOOT_CLASSPATH)
					);
		} else if(task instanceof AbstractInstrumentTask) {
			processInstrumentTask(getDescription(task), (AbstractInstrumentTask) task);
		} else if(task instanceof AgentTask) {
			// Agent tasks also carry their own nested junit task, which processAgentTask handles.
			processAgentTask(getDescription(task), (AgentTask) task);
		} else if(task instanceof JUnitTask) {
			processJunitTask(getDescription(task), (JUnitTask) task);
		}


	}

	@Override
	public void taskStarted(BuildEvent event) {
		// nothing to do here
	}

	private static Task extractTask(BuildEvent event) {
		return extractTask(event.getTask());
	}

	/**
	 * Configures an UnknownElement so the real task behind it can be type-checked. If
	 * configuration throws a BuildException, the wrapper itself is returned, and it then matches
	 * none of the task types in taskFinished.
	 */
	private static Task extractTask(Task task) {
		if(task == null) {
			return null;
		}
		if(task instanceof UnknownElement) {
			try {
				UnknownElement element = (UnknownElement) task;
				element.maybeConfigure();
				task = element.getTask();
			} catch (BuildException be) {
				// fail restoring this task
				// leave it to ant to handle
			}
		}

		return task;
	}

	/**
	 * Output directory as a one-element list, or an empty list when no destdir is set.
	 */
	private static List<String> getBinarypath(Javac compiler) {
		File destDir = compiler.getDestdir();
		if(destDir != null) {
			return Collections.singletonList(destDir.toString());
		}
		return Collections.emptyList();
	}

	/**
	 * A bootclasspath set on the javac task with at least one entry wins; otherwise the shared
	 * defaults list is returned as is.
	 */
	private static List<String> getBootClasspath(Project project,
	                                             Javac compiler,
	                                             List<String> defaults) {
		Path boot = compiler.getBootclasspath();
		if(boot != null && boot.list().length > 0) {
			return explodePath(boot);
		}
		return defaults;
	}

	/**
	 * The id is read from the attribute map of the task's configuration wrapper; a missing id
	 * becomes the empty string.
	 */
	private static String getCompilationId(Javac compiler) {
		String id = (String) compiler.
					getRuntimeConfigurableWrapper()
					.getAttributeMap()
					.get("id");
		return id != null ? id : "";
	}

	/**
	 * Falls back to the project's file.encoding property when the task sets no encoding; this may
	 * still be null.
	 */
	private static String getEncoding(Project project, Javac compiler) {
		String encoding = compiler.getEncoding();
		if(encoding == null) {
			encoding = project.getProperty(_FILE_ENCODING_PROEPRTY);
		}
		return encoding;
	}

	/**
	 * The NameEntry serves only as a handle to reach the PatternSet that holds the javac excludes.
	 */
	private static List<String> getExcludes(NameEntry excludes, Project project) {
		PatternSet patternSet = getPatternSet(excludes);
		String[] patterns     = patternSet.getExcludePatterns(project);
		return Arrays.asList(patterns);
	}

	/**
	 * When the PatternSet has no include patterns, the caller's defaults are returned instead.
	 */
	private static List<String> getIncludes(NameEntry includes, Project project, List<String> defaults) {
		PatternSet patternSet = getPatternSet(includes);
		String[] patterns = patternSet.getIncludePatterns(project);
		if(patterns.length == 0) {
			return defaults;
		}
		return Arrays.asList(patterns);
	}

	/**
	 * If the reflective field is unavailable or reading it fails, a fresh PatternSet is returned,
	 * so callers see no patterns.
	 */
	private static PatternSet getPatternSet(NameEntry entry) {
		if(_NAME_ENTRY_OUTER_CLASS == null) {
			return new PatternSet();
		}
		PatternSet outerPatternSet;
		try {
			outerPatternSet = (PatternSet) _NAME_ENTRY_OUTER_CLASS.get(entry);
		} catch (Exception e) {
			outerPatternSet= new PatternSet();
			e.printStackTrace();
		}
		return outerPatternSet;
	}

	/**
	 * Assembles one compilation description. Source roots merge srcdir, sourcepath and the module
	 * source path, in that order. Classpath merges the classpath and the module path. The tests
	 * list is always empty.
	 */
	private static PluginCompilation getPluginCompilation(Project project,
	                                                      Javac compiler,
	                                                      List<String> defaultClasspath) {
		String        id                    = getCompilationId(compiler);
		String        sourcelevel           = getSourceLevel(project, compiler);
		String        encoding              = getEncoding(project, compiler);
		List<String>  sourcepath            = explodePath(
							                      compiler.getSrcdir(),
					                              compiler.getSourcepath(),
					                              getModuleSourcepath(compiler)
						                          );
		List<String>  excludes              = getExcludes(compiler.createExclude(), project);
		List<String>  includes              = getIncludes(compiler.createInclude(), project, excludes.isEmpty() ?
		                                                                            Collections.<String>emptyList() : Collections.singletonList("**"));
		List<String>  tests                 = Collections.emptyList();
		List<String>  classpath             = explodePath(compiler.getClasspath(),
		                                                  getModulePath(compiler));
		List<String>  binarypath            = getBinarypath(compiler);
		List<String>  bootpath              = getBootClasspath(project, compiler, defaultClasspath);

		return new PluginCompilation(id,encoding, sourcelevel, sourcepath,
			                         includes, excludes, tests, binarypath,
			                         classpath, bootpath, false);

	}

	/**
	 * Calls `getModulesourcepath` on {@link Javac} reflectively;
	 * returns null when the method is not available.
	 */
	private static Path getModuleSourcepath(Javac compiler) {
		Method  moduleSourcepathMethod = null;
		try {
			// getMethod finds public methods only. A null result from this method is skipped by
			// explodePath, so the path then adds nothing to the source roots.
			moduleSourcepathMethod = compiler.getClass().getMethod(_MODULESOURCEPATH_METHOD);
		} catch(NoSuchMethodException nsme) {
			return null;
		}
		if(moduleSourcepathMethod == null) {
			return null;
		}
		try {
			return (Path) moduleSourcepathMethod.invoke(compiler);
		} catch (IllegalAccessException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		}
	}

	/**
	 * Calls `getModulepath` on {@link Javac} reflectively;
	 * returns null when the method is not available.
	 */
	private static Path getModulePath(Javac compiler) {
		Method  modulePathMethod = null;
		try {
			// As with the module source path, a null result contributes nothing to the merged
			// classpath.
			modulePathMethod = compiler.getClass().getMethod(_MODULEPATH_METHOD);
		} catch(NoSuchMethodException nsme) {
			return null;
		}
		if(modulePathMethod == null) {
			return null;
		}
		try {
			return (Path) modulePathMethod.invoke(compiler);
		} catch (IllegalAccessException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		}
	}

	/**
	 * Falls back to the project's ant.java.version property when javac sets no source level.
	 */
	private static String getSourceLevel(Project project, Javac compiler) {
		String level = compiler.getSource();
		if(level == null) {
			level = project.getProperty(_ANT_JAVA_VERSION_PROPERTY);
		}
		return level;
	}

	/**
	 * Only the concrete InstrumentTask records a metadata location; every AbstractInstrumentTask
	 * records its runtime data location.
	 */
	private static void processInstrumentTask(ProjectDataContainer projectData, AbstractInstrumentTask instrumentTask) {
		if(instrumentTask instanceof InstrumentTask) {
			InstrumentTask task = (InstrumentTask) instrumentTask;
			projectData.addTestOutcome(TestOutcome.singleFile("coverage.metadata", task.getMetadataLocation(true)));
		}
		projectData.addTestOutcome(TestOutcome.singleFile("coverage.runtime", instrumentTask.getRuntimeDataLocation(true)));
	}

	/**
	 * Records four outcomes for the agent. It then unwraps the agent's nested task and, when that
	 * task is a junit task, adds its report outcomes to the same project.
	 */
	private static void processAgentTask(ProjectDataContainer projectData, AgentTask agentTask) {
		projectData.addTestOutcome(TestOutcome.singleFile("coverage.metadata", agentTask.getMetadataLocation(true)));
		projectData.addTestOutcome(TestOutcome.singleFile("coverage.runtime", agentTask.getRuntimeDataLocation(true)));
		projectData.addTestOutcome(TestOutcome.singleFile("junit.listener", agentTask.getTestInfoLocation(true)));
		projectData.addTestOutcome(TestOutcome.singlePath("agent.properties",
		                                                  agentTask.getAgentSettings()));
		Task task = extractTask(agentTask.getTask());
		if(task instanceof JUnitTask) {
			processJunitTask(projectData, (JUnitTask) task);
		}
	}

	/**
	 * Children are read from the configuration wrapper, not the task's own fields, so children
	 * still wrapped as UnknownElement can be handled as well.
	 */
	private static void processJunitTask(ProjectDataContainer projectData, JUnitTask junitTask) {
		@SuppressWarnings("unchecked")
		Enumeration<RuntimeConfigurable> childrenWrapper =
				junitTask.getRuntimeConfigurableWrapper().getChildren();
		List<TestOutcome> testOutcomes = JUnitTaskProcessor.process(childrenWrapper, junitTask.getProject());
		for(TestOutcome outcome: testOutcomes) {
			projectData.addTestOutcome(outcome);
		}
	}

	/**
	 * Convenience overload that looks up the container of the task's project.
	 */
	private ProjectDataContainer getDescription(final Task task) {
		return getDescription(task.getProject());
	}


	/**
	 * Synchronized so that concurrent tasks of the same project share one container instead of
	 * racing to create two.
	 */
	private synchronized ProjectDataContainer getDescription(final Project project) {
		ProjectDataContainer projectData = _projects.get(project);
		if (projectData == null) {
			projectData = new ProjectDataContainer();
			_projects.put(project, projectData);
		}

		return projectData;
	}

	@SuppressWarnings("unchecked")
	static class JUnitTaskProcessor {
		static final String _batchtest = "batchtest";
		static final String _test = "test";
		private final Enumeration<RuntimeConfigurable> _configurations;
		private final Project _project;

		JUnitTaskProcessor(Enumeration<RuntimeConfigurable> configurations, Project project) {
			_configurations = configurations;
			_project = project;
		}

		static List<TestOutcome> process(Enumeration<RuntimeConfigurable> configurations, Project project) {
			return new JUnitTaskProcessor(configurations, project).process();
		}

		List<TestOutcome> process() {
			List<TestOutcome> results = new ArrayList<>();
			while(_configurations.hasMoreElements()) {
				RuntimeConfigurable childWrapper = _configurations.nextElement();
				results.addAll(processChild(childWrapper));
			}
			return results;
		}

		private Collection<TestOutcome> processChild(RuntimeConfigurable childWrapper) {
			String sElementTag = childWrapper.getElementTag();

			// Child elements tagged other than batchtest or test yield no outcomes.
			if(_batchtest.equals(sElementTag)) {
				return processBatch(childWrapper);
			} else if(_test.equals(sElementTag)) {
				return processSingle(childWrapper);
			}

			return Collections.emptyList();
		}

		private Collection<TestOutcome> processBatch(RuntimeConfigurable childWrapper) {
			Object proxy = childWrapper.getProxy();
			// A configured child exposes a BatchTest and its todir. An unconfigured one is still
			// an UnknownElement, whose todir attribute is read directly. Any other proxy yields
			// nothing.
			if(proxy instanceof BatchTest) {
				return processPath(((BatchTest) proxy).getTodir());
			} else if(proxy instanceof UnknownElement) {
				return processUnknown((UnknownElement) proxy);
			}
			return Collections.emptyList();
		}

		private Collection<TestOutcome> processSingle(RuntimeConfigurable childWrapper) {
			Object proxy = childWrapper.getProxy();
			if(proxy instanceof JUnitTest) {
				return processPath(((JUnitTest) proxy).getTodir());
			} else if (proxy instanceof UnknownElement) {
				return processUnknown((UnknownElement)proxy);
			}
			return Collections.emptyList();
		}

		private Collection<TestOutcome> processUnknown(UnknownElement unknown) {
			// The attribute value is cast to String; a missing todir arrives as null and
			// processPath then uses the current directory.
			Map<String, Object> attrs = unknown.getRuntimeConfigurableWrapper().getAttributeMap();
			if (attrs != null) {
				return processPath((String) attrs.get("todir"));
			}
			return Collections.emptyList();
		}

		private Collection<TestOutcome> processPath(String sToDir) {
			// With no todir, reports are looked for in ".", which resolves, as a relative todir does,
			// against the project's base directory, where junit writes them.
			if(sToDir == null) {
				sToDir = _DOT;
			}
			// Scans the resolved directory for XML reports. For example, a todir "reports" holding
			// two XML files gives one "junit" outcome listing both paths. A directory with none
			// only prints a message and returns nothing.
			List<File> reportFiles = XmlDirectoryScanner.scanForXml(_project.resolveFile(sToDir));
			if(reportFiles.isEmpty()) {
				System.out.println(String.
				                    format("Could not find any xml report file in %s",
				                           sToDir));
				return Collections.emptyList();
			}
			return Collections.singletonList(new TestOutcome("junit", XmlDirectoryScanner.asPaths(reportFiles)));
		}

	}

}
