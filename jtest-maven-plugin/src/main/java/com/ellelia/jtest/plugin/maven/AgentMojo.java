/*
 * Implements the Maven "agent" goal, which prepares a test run so that the Jtest agent collects
 * coverage and test data. Unless coverage is skipped, it first instruments the class directories
 * to write coverage metadata. It then builds one Properties object holding include and exclude
 * patterns, data locations, flags and test patterns, and turns it into JVM agent arguments. Those
 * arguments are appended to the configured project properties, such as argLine, and the settings
 * file is written. The cucumberVersion field is filled by checkCucumberDependencies and read later
 * by applyCucumberOption, so that check must run before the arguments are built. executeMojo wraps
 * everything so that diagnostic execution data is written whether the goal succeeds or fails.
 */
package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.common.util.PropertiesUtil;
import com.ellelia.jtest.execution.runtime.api.IAgentConsts;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;
import com.ellelia.jtest.plugin.CoverageConfig;
import com.ellelia.jtest.plugin.CoverageUtil;
import com.ellelia.jtest.plugin.CucumberVersion;
import com.ellelia.jtest.plugin.maven.inspect.AgentInclExclScanner;
import com.ellelia.jtest.plugin.maven.pluginsupport.CompilerPlugin;
import com.ellelia.jtest.plugin.maven.pluginsupport.ToolchainFileSupport;
import com.ellelia.jtest.util.EJDKVersion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.Dependency;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;

import com.ellelia.jtest.instrumentation.ClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfigurationBuilder;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

/**
 * Bound by default to process-test-classes, so both main and test class directories are already
 * compiled when scanning and instrumentation run. Compile-scope dependency resolution is requested
 * because the runtime, compile and test classpath elements are read.
 */
@Mojo(name = IMojoConstants.AGENT_GOAL, //
   defaultPhase = LifecyclePhase.PROCESS_TEST_CLASSES, //
   requiresProject = true, //
   threadSafe = true, //
   requiresDependencyCollection = ResolutionScope.NONE, //
   requiresDependencyResolution = ResolutionScope.COMPILE) //
public class AgentMojo extends AbstractInstrumentMojo {

   /**
    * Compilation IDs built by project that are excluded from instrumentation scope.
    */
   @Parameter(alias = "ignoredids", property = "jtest.ignoredids", required = false)
   protected final String[] ignoredIds = null;

   /**
    * Name of the metadata file, resolved under the Jtest directory by getMetadataLocation; the
    * chosen serializer's extension is appended to it.
    */
   @Deprecated
   @Parameter(property = "jtest.metadataLocation", defaultValue = "metadata", required = true, readonly = true)
   protected String metadataLocation;

   /**
    * A relative value is resolved against the working directory of the Maven process, not the
    * project directory, because it goes through new File(...) before canonicalization.
    */
   @Parameter(property = "jtest.runtimeDataLocation", defaultValue = "runtime_coverage", required = true, readonly = true)
   protected String runtimeDataLocation;

   /**
    * Besides going into the agent settings, this canonical path is also stored in the project
    * property jtest.agent.test.info.data.dir.name for use outside this goal.
    */
   @Parameter(property = "jtest.testInfoLocation", defaultValue = "unit_test_data", required = false, readonly = true)
   protected String testInfoLocation;

   /**
    * Set to "true" to skip collecting test info data. Predefined value is "false".
    */
   @Parameter(property = "jtest.skipCollectingTestInfoData", defaultValue = "false", required = false, readonly = true)
   protected String skipCollectingTestInfoData;
   /**
    * A comma-separated list of property names. Generated Jtest agent parameters should be appended to
    * that property. Predefined value is "argLine,tycho.testArgLine".
    */
   @Parameter(property = "jtest.agentPropertyNames", defaultValue = "argLine,tycho.testArgLine", required = false)
   protected String agentPropertyNames;

   /**
    * Set to <code>true</code> to enable embedded agent server. Predefined value is "false".
    */
   @Parameter(property = "jtest.agentServerEnabled", defaultValue = "false", required = false)
   protected boolean agentServerEnabled;

   /**
    * The path to agent setting file that will be created by this goal.<br>
    * Predefined value is "agent.properties".
    */
   @Parameter(property = "jtest.agentSettings", defaultValue = "agent.properties", required = false)
   protected String agentSettings;

   /**
    * If set to <code>true</code>, collects data using Jtest Agent automatically. Predefined value is
    * <code>true</code>.
    */
   @Parameter(property = "jtest.autostartAgent", defaultValue = "true", required = true)
   protected boolean autostartAgent;

   /**
    * Used twice: written into the agent settings as JACOCO_MODE and passed to the instrumentation
    * configuration in getInstrumentRuntimeConfig.
    */
   @Parameter(property = "jtest.enableJacoco", defaultValue = "false", required = true)
   protected boolean enableJacoco;

   /**
    * If set to <code>true</code> the agent vm arguments will be appended with
    * cucumber runtime listener if it was found as one of the project dependencies.
    * Predefined value is <code>false</code>.
    */
   @Parameter(property = "jtest.enableCucumber", defaultValue = "false", required = false)
   protected boolean enableCucumber;

   /**
    * Highest Cucumber version found across reactor dependencies; it starts at NONE and only grows
    * by enum ordinal. It stays NONE when enableCucumber is false, which keeps applyCucumberOption
    * from appending anything.
    */
   protected CucumberVersion cucumberVersion = CucumberVersion.NONE;

   /**
    * The list of all projects being built.
    */
   @Parameter(defaultValue = "${reactorProjects}", readonly = true)
   protected List<MavenProject> _projects;

   /**
    * Path to the default Maven build output directory.
    */
   @Parameter(defaultValue = "${project.build.outputDirectory}", required = true, readonly = true)
   private File _classDirectory;

   /**
    * Path to the default Maven build test output directory.
    */
   @Parameter(defaultValue = "${project.build.testOutputDirectory}", required = true, readonly = true)
   private File _testClassDirectory;

   @Parameter(defaultValue = "${session}", readonly = true)
   private MavenSession session;

   /**
    * The collector is created before any work, so a failure from any step can be recorded. The
    * exception is rethrown so Maven still fails the build, and the finally block writes execution
    * data on both success and failure.
    */
   @Override
   public void executeMojo() throws MojoExecutionException, MojoFailureException {
      AgentPluginDataCollector agentPluginDataCollector = new AgentPluginDataCollector(_project, logger);
      try {
         executeMojoInternal();
      } catch (Exception e) {
         agentPluginDataCollector.addException(e);
         throw e;
      } finally {
         agentPluginDataCollector.createPluginExecutionData();
      }
   }

   protected void executeMojoInternal() throws MojoExecutionException {
      // Routes the instrumentation library's logging through the Maven logger; this must happen
      // before collectMetadata, which runs the instrumentator.
      RuntimeLogger.setBackend(AbstractInstrumentMojo.MavenBackend.createBackend(logger));

      debugLogging();

      // Must run before applyCucumberOption, which reads the cucumberVersion this call sets.
      checkCucumberDependencies();

      // collect metadata (if coverage was not set to skip)
      if (!getCoverageConfig().isSkip()) {
         // The test output directory is added to the scope only when the
         // jtest.agent.mavenExtendScopeWithTests system property is true.
         List<File> scope = getCoverageScope(getCoverageConfig(), getClassDirs());
         collectMetadata(scope);
      }

      // build agent settings
      Properties settings =
         createAgentSettingsMaven(_projects, getCoverageConfig(),
            toCanonicalPath(new File(runtimeDataLocation)), toCanonicalPath(new File(testInfoLocation)),
            agentServerEnabled, autostartAgent);
      // Adds the test include and exclude patterns to the same settings object before it is turned
      // into VM arguments and written to disk.
      addTestPatterns(settings, _project);

      // generate property for vm arguments
      File agentSettingsFile = new File(toCanonicalPath(new File(agentSettings))); // agent config file
      // Built from the finished settings and the build JDK version, then extended with the
      // Cucumber listener option when one applies.
      String agentVmArgs =
         applyCucumberOption(MojoUtil.createAgentVmArgs(settings, agentSettingsFile, home, logger, getJDKVersion()));
      logger.debug("agentVmArgs: " + MojoUtil.getValueOrEmptyStringIfNull(agentVmArgs));
      // The arguments are appended to each configured property rather than replacing it, so
      // argLine content set by other plugins is kept.
      setAgentVmArgs(agentVmArgs);

      // store agent config file
      MojoUtil.storeSettings(settings, agentSettingsFile, logger);
      // makes possible to find agent path in other goals as monitor goal
      savePathToAgentSettingsFileInProjectProperties(agentSettingsFile);

      // add runtime library to classpath
      addRuntimeJarToClasspath();
   }

   /**
    * Appends the listener option only when the option is enabled and a version above NONE was
    * recognized. For example, "-javaagent:..." becomes "-javaagent:... " followed by that
    * version's listener option; otherwise the input is returned unchanged.
    */
   String applyCucumberOption(String vmArgs) {
      if (enableCucumber && cucumberVersion.ordinal() > CucumberVersion.NONE.ordinal()) {
         return vmArgs + " " + cucumberVersion.getAttachListenerOption();
      }
      return vmArgs;
   }

   /**
    * Does nothing when Cucumber support is off or no reactor project list is available. Otherwise
    * it feeds every dependency listed by each reactor project to recognizeAndApply.
    */
   protected void checkCucumberDependencies() {
      if (!enableCucumber) {
         return;
      }
      if (_projects == null) {
         return;
      }

      for (MavenProject project : _projects) {
         List<Dependency> dependencies = project.getDependencies();
         if (dependencies == null) {
            continue;
         }
         for (Dependency dependency : dependencies) {
            recognizeAndApply(dependency);
         }
      }
   }

   /**
    * UNKNOWN matches are logged as warnings and ignored. A match replaces cucumberVersion only if
    * its ordinal is higher, so if a higher version is seen first and a lower one later, the higher
    * one is kept.
    */
   void recognizeAndApply(Dependency dependency) {
      CucumberVersion recognizedVersion =
         CucumberVersion.recognize(dependency.getGroupId(), dependency.getArtifactId(), dependency.getVersion());
      if (recognizedVersion == CucumberVersion.UNKNOWN) {
         logger.warn(MessageFormat.format("Found unknown cucumber dependency {0}:{1}:{2}", dependency.getGroupId(),
            dependency.getArtifactId(), dependency.getVersion()));
         return;
      }
      if (recognizedVersion.ordinal() > cucumberVersion.ordinal()) {
         cucumberVersion = recognizedVersion;
         logger.info(MessageFormat.format("Found cucumber dependency {0}:{1}:{2}, applying listener option",
            dependency.getGroupId(), dependency.getArtifactId(), dependency.getVersion()));
         return;
      }
   }

   private File[] getClassDirs() {
      return isExtendScopeWithTests() ? new File[] { _classDirectory, _testClassDirectory }
         : new File[] { _classDirectory };
   }

   private boolean isExtendScopeWithTests() {
      // Boolean.valueOf accepts "true" in any letter case; any other value, including the "false"
      // default, gives false.
      return Boolean.valueOf(System.getProperty("jtest.agent.mavenExtendScopeWithTests", "false"));
   }

   /**
    * Returns Java version of build JDK. Checks if the project uses toolchains. When not using toolchains
    * it gets version from property "java.vm.specification.version".
    *
    * @return Java version of build JDK
    */
   private EJDKVersion getJDKVersion() {
      // A toolchain JDK configured for the project takes precedence over the JVM running Maven,
      // because the tests run on the toolchain JDK.
      if (_project != null) {
         CompilerPlugin.JdkInfo toolchainJDK = ToolchainFileSupport.getToolchainJDK(_project);
         if (toolchainJDK != null) {
            return EJDKVersion.toJDKVersion(toolchainJDK.jdkVersion);
         }
      }
      // Fallback: the specification version of the JVM that is running Maven.
      String version = System.getProperty("java.vm.specification.version");
      return EJDKVersion.toJDKVersion(version);
   }

   /**
    * Creates settings for automatic runtime data collection.
    */
   private Properties createAgentSettingsMaven(Collection<MavenProject> projects, CoverageConfig cc,
      String runtimeDataDirectory, String testInfoDir, boolean serverEnabled, boolean autostartAgent) {
      Properties settings = new Properties();

      // LinkedHashSet removes classpath entries shared by several reactor projects while keeping
      // the order in which they were first seen.
      Set<String> dirs = new LinkedHashSet<>();

      for (MavenProject project : projects) {
         try {
            // A project whose classpath cannot be resolved is logged and skipped; the other
            // projects still contribute entries.
            dirs.addAll(project.getRuntimeClasspathElements());
         } catch (DependencyResolutionRequiredException e) {
            logger.warn("Could not resolve Maven class path elements", e);
         }
      }

      // Includes found by scanning the runtime classpath come first, and the configured includes
      // are appended after them. Excludes come only from the configuration.
      List<String> includes = new ArrayList<>(AgentInclExclScanner.scanForMavenIncludes(dirs, true));
      List<String> excludes = new ArrayList<>();
      if (cc != null) {
         includes.addAll(cc.getIncludes());
         excludes.addAll(cc.getExcludes());
      }

      PropertiesUtil.addListProperty(settings, IAgentConsts.INCLUDES_PARAM.property(),
         CoverageUtil.wildcardIfEmpty(includes));
      PropertiesUtil.addListProperty(settings, IAgentConsts.EXCLUDES_PARAM.property(), excludes);

      if (runtimeDataDirectory != null) {
         settings.setProperty(IAgentConsts.RUNTIME_DATA_PARAM.property(), runtimeDataDirectory);
      }
      if (testInfoDir != null) {
         settings.setProperty(IAgentConsts.TEST_INFOS.property(), testInfoDir);
         // Side effect: this also records the test info directory in the project properties.
         savePathToTestInfoDataFileInProjectProperties(testInfoDir);
      }

      settings.setProperty(IAgentConsts.SKIP_COLLECTING_COVERAGE.property(), Boolean.toString(cc.isSkip()));
      // The parameter string is passed through unparsed, so the agent sees exactly the configured
      // text.
      settings.setProperty(IAgentConsts.SKIP_COLLECTING_TEST_INFO.property(), skipCollectingTestInfoData);
      // set if embeded server will be specified and ran manually

      settings.setProperty(IAgentConsts.SERVER_ENABLED.property(), new Boolean(serverEnabled).toString());
      settings.setProperty(IAgentConsts.AUTOSTART.property(), Boolean.toString(autostartAgent));
      // Silent mode is always switched on for agents started through this goal.
      settings.setProperty(IAgentConsts.SILENT_MODE.property(), Boolean.toString(true));

      settings.setProperty(IAgentConsts.JACOCO_MODE.property(), Boolean.toString(enableJacoco));

      // pass all "jtest.agent." system properties to the agent
      @SuppressWarnings("rawtypes")
      Iterator keys = System.getProperties().keySet().iterator();
      // This loop runs after all fixed keys are set, so a jtest.agent.* system property whose key
      // matches one of them replaces the value set above.
      while (keys.hasNext()) {
         String key = keys.next().toString();
         if (key.startsWith("jtest.agent.")) {
            settings.setProperty(key, System.getProperty(key));
         }
      }

      return settings;
   }

   /**
    * Saves the fullpath to agent config file in project properties - jtest.agent.properties.path.
    */
   private void savePathToAgentSettingsFileInProjectProperties(File agentSettingsFile) {
      // Guards the write below, because Properties rejects null values.
      if (agentSettingsFile == null) {
         // safety first, we don't want to write null
         return;
      }
      // Later goals, such as the monitor goal, look up the settings file through this project
      // property.
      _project.getProperties().setProperty("jtest.agent.properties.path", agentSettingsFile.getAbsolutePath());
   }

   /**
    * Saves the fullpath to test info data file in project properties - jtest.agent.test.info.data.dir.name.
    */
   private void savePathToTestInfoDataFileInProjectProperties(String testDataInfoFilePath) {
      if (testDataInfoFilePath == null) {
         return;
      }
      _project.getProperties().setProperty("jtest.agent.test.info.data.dir.name", testDataInfoFilePath);
   }

   /**
    * Returns an empty set when the parameter is absent; otherwise duplicates are collapsed and the
    * configured order is kept.
    */
   protected Set<String> ignoredCompilationIds() {
      if (ignoredIds == null) {
         return Collections.emptySet();
      } else {
         return new LinkedHashSet<>(Arrays.asList(ignoredIds));
      }
   }

   /**
    * Returns the test classpath minus the compile classpath, in test classpath order. For example,
    * compile [classes, a.jar] and test [test-classes, classes, a.jar, junit.jar] give
    * [test-classes, junit.jar]. If a resolution fails, the affected set stays empty.
    */
   private Set<String> extractTestDirectories(MavenProject project) {

      Set<String> compilationDirs = new LinkedHashSet<>();
      try {
         compilationDirs.addAll(project.getCompileClasspathElements());
      } catch (DependencyResolutionRequiredException e) {
         logger.warn("Could not resolve Maven class path elements", e);
      }

      Set<String> testsAndCompilationDirs = new LinkedHashSet<>();
      try {
         testsAndCompilationDirs.addAll(project.getTestClasspathElements());
      } catch (DependencyResolutionRequiredException e) {
         logger.warn("Could not resolve Maven test class path elements", e);
      }

      // keeps the order of test class path elements
      Set<String> testsDirs = new LinkedHashSet<>();
      for (String dir : testsAndCompilationDirs) {
         if (!compilationDirs.contains(dir)) {
            testsDirs.add(dir);
         }
      }
      return testsDirs;
   }

   /**
    * The test directories are scanned with the flag false, unlike the runtime scan in
    * createAgentSettingsMaven. Patterns from the coverage configuration are appended after the
    * scanned ones.
    */
   private void addTestPatterns(Properties agentSettings, MavenProject project) {
      Set<String> testsDirs = extractTestDirectories(project);

      List<String> testIncludes = new ArrayList<>(AgentInclExclScanner.scanForMavenIncludes(testsDirs, false));
      List<String> testExcludes = new ArrayList<>();
      if (coverage != null) {
         testIncludes.addAll(coverage.getTestIncludes());
         testExcludes.addAll(coverage.getTestExcludes());
      }
      PropertiesUtil.addListProperty(agentSettings, IAgentConsts.TEST_INCLUDES_PARAM.property(), testIncludes);
      logger.debug("Test pattern includes: ");
      for (String sTestInclude : testIncludes) {
         logger.debug("  " + MojoUtil.getValueOrEmptyStringIfNull(sTestInclude));
      }
      PropertiesUtil.addListProperty(agentSettings, IAgentConsts.TEST_EXCLUDES_PARAM.property(), testExcludes);
      logger.debug("Test pattern excludes: ");
      for (String sTestExclude : testExcludes) {
         logger.debug("  " + MojoUtil.getValueOrEmptyStringIfNull(sTestExclude));
      }

   }

   /**
    * Appends generated agent vm arguments to supported properties defined in
    * {@link #agentPropertyNames agentPropertyNames} parameter.
    */
   private void setAgentVmArgs(String vmArgs) {
      // With the default "argLine,tycho.testArgLine", both properties are extended with the same
      // arguments, even if one of them was unset before.
      List<String> supportedProperties = PropertiesUtil.parseListProperty(agentPropertyNames);

      for (String property : supportedProperties) {
         Properties properties = _project.getProperties();

         String oldValue = properties.getProperty(property);
         String newValue = CoverageUtil.extendVmArgs(oldValue, vmArgs);
         logger.info(String.format("Property \"%s\" set from \"%s\" to \"%s\"", property, oldValue, newValue));

         properties.setProperty(property, newValue);
      }
   }

   /**
    * Relative to the Jtest directory, not the working directory, unlike the runtime and test info
    * locations.
    */
   private File getMetadataLocation() {
      return new File(getJtestDirectory(), metadataLocation);
   }

   /**
    * The metadata path is the absolute metadata location plus the serializer extension, so
    * collectMetadata deletes and regenerates exactly that file. The classpath container holds only
    * the input directories.
    */
   @Override
   protected InstrumentationConfiguration getInstrumentRuntimeConfig(List<File> input) {
      SerializersFactory.SERIALIZER serializer = getSerializer();
      return InstrumentationConfigurationBuilder.newBuilder().inputs(input)
         .metadata(new File(getMetadataLocation().getAbsolutePath() + serializer.extension))
         .classpathContainer(ClasspathContainer.newBuilder().add(input).build()).doMetadata()
         .useSerializer(serializer).enableJacoco(enableJacoco).build();
   }

   private SerializersFactory.SERIALIZER getSerializer() {
      // The jtest.dataSerializer system property chooses the serializer by name; when it is not
      // set, the default serializer's name is used.
      String name = System.getProperty("jtest.dataSerializer", SerializersFactory.SERIALIZER.getDefault().name());
      return SerializersFactory.SERIALIZER.findBySerializerName(name);
   }

   /**
    * Runs the include and exclude filter once per class directory and concatenates the results in
    * directory order.
    */
   protected List<File> getCoverageScope(CoverageConfig config, File... classDir) throws MojoExecutionException {
      List<File> result = new ArrayList<>();

      List<String> includes = CoverageUtil.wildcardIfEmpty(config.getIncludes());

      for (File file : classDir) {
         result.addAll(getInstrumentationScope(includes, config.getExcludes(), file));
      }

      return result;
   }

   /**
    * Collects metadata for given input files.
    */
   private void collectMetadata(List<File> instrumentationScope) {
      InstrumentationConfiguration instrumentRuntimeConfig = getInstrumentRuntimeConfig(instrumentationScope);
      try {
         // Stale metadata is deleted before it is regenerated; a failed delete is only logged and
         // instrumentation still runs.
         Files.deleteIfExists(instrumentRuntimeConfig.getMetadata().toPath());
      } catch (IOException ioe) {
         logger.warn(ioe);
      }

      ClassInstrumentator instrumentator = new ClassInstrumentator(instrumentRuntimeConfig, ClassInstrumentator.Scope.Code);
      int intWork = instrumentator.doWork();
      // nothing processed although scope was not empty
      if (intWork == 0 && !instrumentationScope.isEmpty()) {
         logger.info(String.format("No class processed, there will be no coverage for project: %s", _project.getName()));
      } else {
         logger.debug("ClassInstrumentator: " + intWork + " class processed");
      }
   }

   /**
    * Logs visible projects and parameters.
    */
   private void debugLogging() {
      logger.debug("List of visible projects:");
      for (MavenProject project : _projects) {
         logger.debug(project.getId());
      }
      logger.debug("List of parameters:");
      logger.debug("  metadataLocation: " + MojoUtil.getValueOrEmptyStringIfNull(metadataLocation));
      logger.debug("  runtimeDataLocation: " + MojoUtil.getValueOrEmptyStringIfNull(runtimeDataLocation));
      logger.debug("  testinfoLocation: " + MojoUtil.getValueOrEmptyStringIfNull(testInfoLocation));
      logger.debug("  agentPropertyNames: " + MojoUtil.getValueOrEmptyStringIfNull(agentPropertyNames));
      logger.debug("  agentServerEnabled: " + Boolean.toString(agentServerEnabled));
      logger.debug("  agentSettings: " + MojoUtil.getValueOrEmptyStringIfNull(agentSettings));
      logger.debug("  autostartAgent: " + Boolean.toString(autostartAgent));
      logger.debug("  projectNameTemplate: " + MojoUtil.getValueOrEmptyStringIfNull(projectNameTemplate));
      logger.debug("  skipCollectingTestInfoData: " + MojoUtil.getValueOrEmptyStringIfNull(skipCollectingTestInfoData));
   }
}
