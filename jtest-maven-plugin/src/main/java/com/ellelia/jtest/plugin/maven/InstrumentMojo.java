/*
 * A Maven goal, bound by default to the process-test-classes phase, that fails the build as soon
 * as it runs and points users to the 'agent' goal. The class also holds helpers for the older
 * flow. They select class files from the main or test output directory using include and exclude
 * patterns, then run ClassInstrumentator over them in Code or Test scope. Each run uses a
 * configuration holding the metadata location, the runtime-data location under the Jtest
 * directory, and a classpath made of the selected files plus the project classpath.
 */
package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.plugin.CoverageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

import com.ellelia.jtest.instrumentation.ClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;

/**
 * The deprecated instrument goal. Executing it fails and points to the 'agent' goal instead.
 * 
 */
@Mojo(name = "instrument", defaultPhase = LifecyclePhase.PROCESS_TEST_CLASSES, requiresProject = true, threadSafe = true, requiresDependencyCollection = ResolutionScope.NONE, requiresDependencyResolution = ResolutionScope.COMPILE)
public class InstrumentMojo extends AbstractInstrumentMojo {

  /**
   * The location for storing computed metadata, resolved against the Jtest directory. Defaults to "metadata".
   */
  @Parameter(alias = "metadataLocation", property = "jtest.metadataLocation", defaultValue = "metadata", required = false, readonly = true)
  private String metadataLocation;

  /**
   * The location for storing runtime coverage data, resolved against the Jtest directory. Defaults to
   * "runtime_coverage".
   */
  @Parameter(alias = "runtimeDataLocation", property = "jtest.runtimeDataLocation", defaultValue = "runtime_coverage", required = false, readonly = true)
  private String runtimeDataLocation;

  /**
   * Injected from the build's main output directory; readonly means a user's POM setting cannot
   * replace it.
   */
  @Parameter(defaultValue = "${project.build.outputDirectory}", required = true, readonly = true)
  private File _classDirectory;

  @Parameter(defaultValue = "${project.build.testOutputDirectory}", required = true, readonly = true)
  private File _testClassDirectory;

  @Override
  public void executeMojo() throws MojoExecutionException, MojoFailureException {
    // Throwing MojoFailureException rather than MojoExecutionException reports a build failure
    // with this message instead of an unexpected plugin error.
    throw new MojoFailureException(
        "The 'instrument' goal has been deprecated and is no longer available. Use the 'agent' goal to collect coverage data.");
  }

  /**
   * Writes a runtime.settings properties file into the first existing directory, preferring the
   * class directory. For example, if the class directory is missing but the test class directory
   * exists, the file lands in the test class directory. If neither exists, it only logs and
   * returns without writing.
   */
  private void addRuntimeDataLocation(File classDir, File testClassDir) throws MojoExecutionException {
    File outputDir;
    if (classDir != null && classDir.exists()) {
      outputDir = classDir;
    }
    else {
      if (testClassDir != null && testClassDir.exists()) {
        outputDir = testClassDir;
      }
      else {
        logger.info("No class directory available");
        return;
      }
    }
    Properties settings = new Properties();
    File runtimeData = new File(getJtestDirectory(), runtimeDataLocation);
    // The value is the absolute path of the runtime coverage directory, so it does not depend on
    // the working directory of whatever reads the file.
    settings.setProperty("RUNTIME.JTEST.COVERAGE.OUT", runtimeData.getAbsolutePath());
    logger.info(String.format("Exporting runtime data location:  %s", runtimeData.getAbsolutePath()));
    // Try-with-resources closes the stream even when store throws, before the exception is wrapped
    // below.
    try (FileOutputStream outputStream = new FileOutputStream(new File(outputDir, "runtime.settings"))) {
      settings.store(outputStream, "Temporary Jtest data file");
    }
    catch (FileNotFoundException e) {
      // FileNotFoundException must be caught before IOException because it is a subclass. Both
      // messages report the directory, not the runtime.settings file itself.
      throw new MojoExecutionException(
          "Could not create output stream for file: " + outputDir.getAbsolutePath(),
          e);
    }
    catch (IOException ioe) {
      throw new MojoExecutionException(
          "Could not write settings to file: " + outputDir.getAbsolutePath(), ioe);
    }
  }

  /**
   * Builds the configuration from the given scope and returns whatever count or status
   * ClassInstrumentator.doWork produces.
   */
  private int instrument(List<File> coverageScope,
      ClassInstrumentator.Scope instrumentatorType) {
    InstrumentationConfiguration instrumentRuntimeConfig = getInstrumentRuntimeConfig(coverageScope);
    ClassInstrumentator instrumentator = new ClassInstrumentator(instrumentRuntimeConfig, instrumentatorType);
    return instrumentator.doWork();
  }

  private int instrumentClasses() throws MojoExecutionException {
    List<File> coverageScope = getInstrumentationScope(
        CoverageUtil.wildcardIfEmpty(coverage.getIncludes()), coverage.getExcludes(), _classDirectory);
    // When no file matches, returns 0 without building a configuration or an instrumentator.
    if (coverageScope.isEmpty()) {
      logger.info("No application class to instrument.");
      return 0;
    }
    return instrument(coverageScope, ClassInstrumentator.Scope.Code);
  }

  private int instrumentTests() throws MojoExecutionException {
    List<File> coverageScope = getInstrumentationScope(
        CoverageUtil.wildcardIfEmpty(coverage.getTestIncludes()), coverage.getTestExcludes(), _testClassDirectory);
    // Same empty-scope shortcut as for application classes, applied to the test patterns and the
    // test output directory.
    if (coverageScope.isEmpty()) {
      logger.info("No test class to instrument.");
      return 0;
    }
    return instrument(coverageScope, ClassInstrumentator.Scope.Test);
  }

  @Override
  protected InstrumentationConfiguration getInstrumentRuntimeConfig(List<File> input) {
    // The classpath container receives the instrumented files first and the project classpath
    // second.
    return InstrumentationConfiguration.newConfiguration(
        input,
        getMetadataLocation(),
        getRuntimeDataLocation(),
        ClasspathContainer.newBuilder().add(input).add(getClasspath()).build());
  }

  File getMetadataLocation() {
    // Resolved against the Jtest directory, so the default "metadata" gives a "metadata"
    // subdirectory there.
    return new File(getJtestDirectory(), this.metadataLocation);
  }

  File getRuntimeDataLocation() {
    return new File(getJtestDirectory(), this.runtimeDataLocation);
  }

  private void debugLogging() {
    // Null values are printed as empty strings through MojoUtil, so a missing parameter never
    // breaks the debug output.
    logger.debug("List of parameters:");
    logger.debug("  metadataLocation: " + MojoUtil.getValueOrEmptyStringIfNull(metadataLocation));
    logger.debug("  runtimeDataLocation: " + MojoUtil.getValueOrEmptyStringIfNull(runtimeDataLocation));
    logger.debug("  classDirectory: " + MojoUtil.getAbsolutePathOrEmptyStringIfNull(_classDirectory));
    logger.debug("  testClassDirectory: " + MojoUtil.getAbsolutePathOrEmptyStringIfNull(_testClassDirectory));
    logger.debug("  projectNameTemplate: " + MojoUtil.getValueOrEmptyStringIfNull(projectNameTemplate));
  }
}
