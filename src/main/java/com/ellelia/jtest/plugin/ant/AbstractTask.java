/*
 * Serves as the base for Ant tasks: it resolves each setting from a nested element, then an Ant
 * project property, then a JVM system property, and builds a project definition from collected
 * build data. The getters pass raw fields through the validateParameter overloads, and path values
 * are made absolute against the project base directory. getTempDir computes one per-task directory
 * on first use and caches it. createProjectDefinition merges detected compilations with entries in
 * _customCompilationsMap that share an id, and groups test outcomes by type.
 */
package com.ellelia.jtest.plugin.ant;

import com.ellelia.Listener;
import com.ellelia.jtest.common.util.FileUtil;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.plugin.JtestPluginUtil;
import com.ellelia.jtest.plugin.PluginProject;
import com.ellelia.jtest.plugin.PluginTestOutcomes;
import com.ellelia.jtest.plugin.TestOutcome;
import com.ellelia.jtest.plugin.ant.type.NestedTypes;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.api.IPluginTestOutcomes;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This is not part of api. <br>
 * Parent class for all Ant Tasks.
 */
abstract class AbstractTask extends Task {
  /**
   * Null means no nested skip element was given, which makes getSkip consult the property instead.
   */
  private Boolean _skip = null;
  private String _tempDir = null;
  /**
   * Volatile so that the double-checked locking in getTempDir never lets another thread see a
   * partly published value.
   */
  private volatile String _taskTempDir = null;
  private String _home = null;
  /**
   * Keyed by compilation id; createProjectDefinition only merges entries whose id matches a
   * detected compilation, so entries with no detected counterpart are not added.
   */
  protected Map<String, IPluginCompilation> _customCompilationsMap = new HashMap<String, IPluginCompilation>();

  public void addConfiguredHome(NestedTypes.SimpleText home) {
    _home = home.getText();
  }
  
  public void addConfiguredSkip(NestedTypes.BooleanText skip) {
    _skip = skip.getBoolean();
  }
  
  public void addConfiguredTempDir(NestedTypes.SimpleText tempDir) {
    _tempDir = tempDir.getText();
  }
  
  /**
   * Takes the nested home or the HOME_PROPERTY property, resolves it against the base directory if
   * relative, and returns it in canonical form; it fails the build when neither is set or the
   * directory does not exist.
   */
  public String getHome() throws BuildException {
    String home = validatePathParameter(_home, IConfigurationConsts.HOME_PROPERTY);
    if (home == null) {
      log("No home property.", Project.MSG_ERR);
      throw new BuildException("No home property");
    }
    
    File fHome = new File(home);
    if (!fHome.exists()) {
      throw new BuildException(String.format("Jtest installation directory %s does not exist. Check \"home\" parameter", home));
    }

    return FileUtil.toCanonicalPath(fHome.getAbsolutePath());
  }
  
  /**
   * A null result becomes false, so skipping happens only when a value is actually supplied.
   */
  public Boolean getSkip() {
    Boolean bSkip = validateParameter(_skip, "jtest.skip");
    return bSkip != null ? bSkip : false;
  }
  
  public String getTempDir() {
    return getTempDir(false);
  }
  
  /**
   * Only the first call does any work: it picks the configured directory or TEMPDIR_DEFAULT under
   * the base directory, adds a child named by getName(), and passes it to findSimilarFreeName.
   * Later calls return the cached path, so useLast has no effect after that first call.
   */
  public String getTempDir(boolean useLast) {
    if (_taskTempDir == null) {
      synchronized (this) {
        if (_taskTempDir == null) {
          String tempDirAbsolutePath = validatePathParameter(_tempDir, IAntConfigurationConsts.TEMPDIR_PROPERTY);
          
          File tempDir;
          if (tempDirAbsolutePath != null && !"".equals(tempDirAbsolutePath)) {
            tempDir = new File(tempDirAbsolutePath);
          } else {
            tempDir = new File(getProject().getBaseDir(), IAntConfigurationConsts.TEMPDIR_DEFAULT);
          }

          File taskTempDirFile = new File(tempDir, getName());
          taskTempDirFile = JtestPluginUtil.findSimilarFreeName(taskTempDirFile, useLast);
          _taskTempDir = taskTempDirFile.getAbsolutePath();
        }
      }
    }
    
    return _taskTempDir;
  }
  
  protected File getFile(String path, String defaultName) {
    return getFile(path, defaultName, false);
  }

  /**
   * A null or empty path yields defaultName inside the task temp directory; any other path is used
   * as given, so a relative one resolves against the JVM working directory, not the project base.
   */
  protected File getFile(String path, String defaultName, boolean useLast) {
    if (path == null || "".equals(path)) {
      return new File(getTempDir(useLast), defaultName);
    } else {
      return new File(path);
    }
  }
  
  protected PluginProject createProjectDefinition(Project project, Listener.ProjectDataContainer projectDescription) {
    String sLocation = project.getProperty("ant.file");

    Set<IPluginCompilation> compilations = projectDescription.getCompilations();
    // allow users to define custom compilation when auto-location
    Set<IPluginCompilation> compilationsToAdd = new LinkedHashSet<IPluginCompilation>();
    Set<IPluginCompilation> compilationsToRemove = new LinkedHashSet<IPluginCompilation>();
    // A compilation with no custom entry is kept unchanged; if the custom merge returns null, the
    // detected compilation also stays as it was.
    for (IPluginCompilation compilation : compilations) {
      IPluginCompilation predefinedCompilation = _customCompilationsMap.get(compilation.getId());
      if (predefinedCompilation == null) {
        compilationsToAdd.add(compilation);
        continue;
      }

      IPluginCompilation mergedCompilation = JtestPluginUtil.mergeCompilations(compilation.getId(), compilation, predefinedCompilation);
      if (mergedCompilation != null) {
        compilationsToRemove.add(compilation);
        compilationsToAdd.add(mergedCompilation);        
      }
    }
    // Removing before adding keeps a merged compilation that equals the one it replaces from being
    // dropped again.
    compilations.removeAll(compilationsToRemove);
    compilations.addAll(compilationsToAdd);

    Set<TestOutcome> testOutcomes = projectDescription.getTestOutcomes();
    
    Set<IPluginTestOutcomes> pluginTestOutcomes = new LinkedHashSet<IPluginTestOutcomes>(0);
    Set<String> junitReports = new LinkedHashSet<String>(0);
    Set<String> runtimeDataFiles = new LinkedHashSet<String>(0);
    // Junit and coverage.runtime outcomes are pooled into a single entry each after the loop; each
    // other known type adds one entry per outcome, and unknown types are ignored.
    for (TestOutcome testOutcome : testOutcomes) {
      if ("junit".equals(testOutcome.getType())) {
        collectJunitReports(testOutcome, junitReports);
      } else if ("coverage.metadata".equals(testOutcome.getType())) {
        pluginTestOutcomes.add(new PluginTestOutcomes("coverage.metadata", testOutcome.getFiles()));
      } else if ("coverage.runtime".equals(testOutcome.getType())) {
        collectRuntimeDataFiles(testOutcome, runtimeDataFiles);
      } else if ("junit.listener".equals(testOutcome.getType())) {
        pluginTestOutcomes.add(new PluginTestOutcomes("junit.listener", testOutcome.getFiles()));
      } else if ("agent.properties".equals(testOutcome.getType())) {
        pluginTestOutcomes.add(new PluginTestOutcomes("agent.properties", testOutcome.getFiles()));
      }
    }
    if (!junitReports.isEmpty()) {
      pluginTestOutcomes.add(new PluginTestOutcomes("junit", junitReports));
    }
    if (!runtimeDataFiles.isEmpty()) {
      pluginTestOutcomes.add(new PluginTestOutcomes("coverage.runtime", runtimeDataFiles));
    }
    
    // Uses the base directory name when the Ant project has no name.
    String sName = project.getName() != null ? project.getName() : project.getBaseDir().getName();
    
    PluginProject definition = new PluginProject(sName, (Set) compilations, sLocation, pluginTestOutcomes, "Ant", "");
    
    return definition;
  }
  
  protected abstract String getName();

  /**
   * An empty string counts as unset; getProperty then checks the Ant property before the system
   * property.
   */
  protected String validateParameter(String parameter, String property) {
    if (parameter != null && !"".equals(parameter)) {
      return parameter;
    }

    return getProperty(property);
  }
  
  /**
   * For example, "out/tmp" with base directory /work gives /work/out/tmp, while an unset value
   * with no property stays null.
   */
  protected String validatePathParameter(String pathParameter, String property) {
    String validatedParameter = validateParameter(pathParameter, property);
    if (validatedParameter == null) {
      return null;
    }

    File path = new File(validatedParameter);
    if (!path.isAbsolute()) {
      path = new File(getProject().getBaseDir(), validatedParameter);
    }
    
    return path.getAbsolutePath();
  }
  
  protected String[] validateParameter(String[] parameter, String property) {
    if (parameter != null && parameter.length != 0) {
      return parameter;
    }

    return JtestPluginUtil.parseList(getProperty(property));
  }
  
  /**
   * Unlike the string and array overloads, only null triggers the fallback.
   */
  protected Boolean validateParameter(Boolean parameter, String property) {
    if (parameter == null) {
      String boolProperty = getProperty(property);
      return JtestPluginUtil.parseBoolean(boolProperty);
    }
    
    return parameter;
  }
  
  private String getProperty(String property) {
    String buildProperty = getProject().getProperty(property);
    if (buildProperty == null) {
      buildProperty = System.getProperty(property);
    }
    return buildProperty;
  }
  
  // collect any JUnit report
  private void collectJunitReports(TestOutcome testOutcome, Set<String> junitReports) {
    // An outcome with no files is logged as an error but does not fail the build.
    if (testOutcome.getFiles().isEmpty()) {
      log("ERROR: Cannot find any junit report: " + testOutcome, Project.MSG_ERR);
    } else {
      junitReports.addAll(testOutcome.getFiles());      
    }
  }

  /**
   * Relative paths become absolute against the JVM working directory, and the set collapses
   * duplicates that resolve to the same absolute path.
   */
  private static void collectRuntimeDataFiles(TestOutcome testOutcome, Set<String> runtimeDataFilePaths) {
    for (String sRuntimePath : testOutcome.getFiles()) {
      File file = new File(sRuntimePath);
      runtimeDataFilePaths.add(file.getAbsolutePath());
    }
  }  
}
