/*
 * Static helpers for the Jtest mojos: setting up the coverage agent, scanning directories by
 * pattern, running the Jtest CLI and formatting nullable values for logs. createAgentVmArgs checks
 * the Jtest home and the agent jar, writes the agent settings with storeSettings and only then
 * asks CoverageUtil for the VM argument, so the settings file is written before the argument
 * refers to it. runCommand builds the CLI command and its arguments from the plugin and runs it in
 * the given directory. It turns a missing Jtest home or a positive exit code into an exception.
 */
package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.plugin.CoverageUtil;
import com.ellelia.jtest.plugin.JtestCliRunner;
import com.ellelia.jtest.plugin.JtestPluginUtil;
import com.ellelia.jtest.plugin.api.IJtestPlugin;
import com.ellelia.jtest.plugin.exception.RequiredArgException;
import com.ellelia.jtest.util.EJDKVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.exec.ExecuteException;
import org.apache.commons.io.IOUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.codehaus.plexus.util.DirectoryScanner;

/**
 * Holds only static members, and the private constructor prevents instances.
 */
final class MojoUtil {

  /**
   * Prefix of Jtest Maven Plugin log output.
   */
  public static final String JTEST_LOG_PREFIX = "Jtest: ";

  private MojoUtil() {

  }
  
  /**
   * Throws MojoExecutionException when home is null or missing, or when
   * integration/coverage/agent.jar under it is absent. The settings file is rewritten only after
   * both checks pass.
   */
  public static String createAgentVmArgs(Properties   settings,
                                         File         settingsFile,
                                         File         home,
                                         LogWrapper   logger,
                                         EJDKVersion  ejdkVersion) 
      throws MojoExecutionException {
    if ((home == null) || !home.exists()) {
      throw new MojoExecutionException(String.format(
          "Jtest installation directory %s does not exist. "
              + "Check \"home\" parameter", home));
    }
    File agentFile = new File(home, "integration/coverage/agent.jar");
    if (!agentFile.exists()) {
      throw new MojoExecutionException(String.format(
          "Jtest Agent path %s does not exist. Check installation package.",
          agentFile.getAbsolutePath()));
    }
    storeSettings(settings, settingsFile, logger);
    try {
      // A FileNotFoundException from CoverageUtil is wrapped with its cause, so Maven reports it
      // as an execution error.
      return CoverageUtil.createAgentVmArg(agentFile, settingsFile, true, ejdkVersion);
    } catch (FileNotFoundException fnfe) {
      throw new MojoExecutionException(fnfe.getMessage(), fnfe);
    }
  }

/**
 * Computes a plain list of files in a directory based on include and exclude patterns.
 * All file names in the returned list are relative to that directory.
 */
  static class DirScanner {
    /**
     * A null or missing directory returns an empty list without scanning. Otherwise the result is
     * the paths, relative to dir, that match the includes and are not excluded.
     */
    static List<String> computeIncludedFiles(List<String> includes,
                                             List<String> excludes,
                                             final File dir) {
        if ((dir != null) && dir.exists()) {
            return new DirScanner(includes, excludes, dir).includedFiles();
        }
        return Collections.emptyList();
    }
    
    /**
     * Resolves each relative path against baseFile and keeps the input order. For example, base /p
     * and a/B.class give /p/a/B.class.
     */
    static List<File> toAbsoluteFiles(File baseFile, List<String> files) {
        final List<File> absoluteFiles = new ArrayList<File>(files.size());
        for (String sFile : files) {
            absoluteFiles.add(new File(baseFile, sFile));
        }
        return absoluteFiles;
    }

    private final File _dir;
    private final List<String> _includes;
    private final List<String> _excludes;
    
    private DirScanner(List<String> includes, 
                       List<String> excludes,
                       File classDir) {
        _includes = includes;
        _excludes = excludes;
        _dir = classDir;
    }

    private List<String> includedFiles() {
        final DirectoryScanner scanner = new DirectoryScanner();
        scanner.setBasedir(_dir);
        // Null or empty pattern lists are not passed to the scanner, so its own defaults stay in
        // place.
        if (!JtestPluginUtil.isEmpty(_includes)) {
            scanner.setIncludes(_includes.toArray(new String[_includes.size()]));
        }
        if (!JtestPluginUtil.isEmpty(_excludes)) {
            scanner.setExcludes(_excludes.toArray(new String[_excludes.size()]));
        }
        scanner.scan();        
        // Arrays.asList returns a fixed-size list, so callers cannot add to it or remove from it.
        return Arrays.asList(scanner.getIncludedFiles());
    }    
}


  /**
   * Rejects a settingsFile that is a directory, deletes any existing file, then writes the
   * properties with a header comment. The stream is closed quietly in finally, so a close error
   * does not hide a store error.
   */
  public static void storeSettings(Properties settings, 
                                   File settingsFile,
                                   LogWrapper logger) throws MojoExecutionException {
    if (settingsFile.isDirectory()) {
      logger.error("Paramter \"agentSettings\" points to directory.");
      throw new MojoExecutionException("File " + settingsFile + " is a directory.");
    }
    
    if (settingsFile.isFile()) {
      logger.info("Deleting existing Agent settings file.");
      settingsFile.delete();
    }
    
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(settingsFile);   
      settings.store(out, "Jtest Agent settings.");           
    } catch (IOException ioe) {
      throw new MojoExecutionException("Unable to save Agent settings file.", ioe);
    } finally {
      IOUtils.closeQuietly(out);
    }
  }
  
  /**
   * Checks home the same way createAgentVmArgs does and returns integration/coverage/agent.jar
   * under it. The jar file itself is not checked here.
   */
  public static File getAgent(File home, LogWrapper logger) throws MojoExecutionException {
      if ((home == null) || !home.exists()) {
        throw new MojoExecutionException(String.format(
            "Jtest installation directory %s does not exist. "
                + "Check \"home\" parameter", home));
      }   
      return new File(home, "integration/coverage/agent.jar");
  }
  
  static void runCommand(IJtestPlugin plugin, File basedir, LogWrapper logger) throws RequiredArgException, MojoFailureException, ExecuteException {
      // The command and the argument list are both derived from the plugin's getters. The merged
      // form is only logged, while the runner receives them separately.
      final String execCommand = JtestPluginUtil.createJtestCli(plugin);
      final List<String> arguments = JtestPluginUtil.createArgs(plugin);
      logger.info("Working dir: " + basedir.toString());
      logger.info("Execute command: " + JtestPluginUtil.mergeExecWithArgs(execCommand, arguments));
      JtestCliRunner jtestCliRunner = JtestCliRunner.builder()
                                                    .commandLine(execCommand)
                                                    .arguments(arguments)
                                                    .workingDir(basedir)
                                                    .build();
      // Blocks until the CLI process has finished.
      JtestCliRunner.ExecutionInfo info = jtestCliRunner.runAndWaitForFinish();
      // The missing-home check runs before the exit-code check, so that case gets its own failure
      // message.
      if (info.missingJtesthome()) {
          throw new MojoFailureException("jtest.home property is missing or invalid, cannot locate jtestcli executable");
      }
      // Only a positive exit code is treated as failure, and the exception thrown is the one the
      // runner recorded.
      if (info.exitCode() > 0) {
          logger.error("Exit code: " + info.exitCode());
          throw info.getException();
      }
  }

  /**
   * Lets debug logging print an unset string parameter as empty text.
   */
  public static final String getValueOrEmptyStringIfNull(final String sValue) {
    if (null == sValue) {
      return "";
    } else {
      return sValue;
    }
  }

  /**
   * Prints an unset file parameter as empty text and a set one as its absolute path.
   */
  public static final String getAbsolutePathOrEmptyStringIfNull(final File fValue) {
    if (null == fValue) {
      return "";
    } else {
      return fValue.getAbsolutePath();
    }
  }
}
