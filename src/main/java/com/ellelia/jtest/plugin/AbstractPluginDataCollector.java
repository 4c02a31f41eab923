/*
 * Writes the results of an agent plugin run to disk and passes its collected exceptions to the
 * build system's logger. Subclasses supply the plugin data and the two logger hooks.
 * createPluginExecutionData is the entry point: it makes a plugin subdirectory under the build
 * output directory, writes the data as a JSON array, then writes the collected exception stack
 * traces. Exceptions from addException and from the JSON step share one list, so the info step
 * must run before the error step for its own failures to be logged.
 */
package com.ellelia.jtest.plugin;

import com.ellelia.jtest.data.impl.ModifiableJtestPluginData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract class to be extended by each Agent plugin. It is used to log any
 * encountered exception into a file and notify the agent's logger (which is build
 * system dependent) of said errors.
 */
public abstract class AbstractPluginDataCollector {

  public static final String AGENT_EXEC_DATA_FILE = "agent-plugin.json";
  public static final String AGENT_EXEC_LOG_FILE  = "agent-plugin.log";

  private final File   _buildOutputDirectory;
  private final String _sPluginDirectoryName;
  private final String _sInfoFileName;
  private final String _sLogFileName;
  /**
   * Collected exceptions, filled by addException and by logPluginInfo's failures and read by
   * logPluginErrors; it is never cleared here.
   */
  private final LinkedList<Exception> _lExceptions = new LinkedList<>();

  /**
   * Each returned entry becomes one element of the JSON array written by logPluginInfo.
   */
  protected abstract List<ModifiableJtestPluginData> getPluginData();   //It is possible to collect more than one plugin data instance per agent plugin run
  protected abstract void logWarnToBuildSystemLogger(Exception exception);
  protected abstract void logDebugToBuildSystemLogger(Exception exception);

  public AbstractPluginDataCollector(File outputDirectory, String sPluginDirectoryName, String sInfoFileName, String sLogFileName) {
    _buildOutputDirectory = outputDirectory;
    _sPluginDirectoryName = sPluginDirectoryName;
    _sInfoFileName = sInfoFileName;
    _sLogFileName = sLogFileName;
  }

  public final void addException(Exception e) {
    _lExceptions.add(e);
  }

  /**
   * The log file is written only for a non-null directory with at least one collected exception. A
   * failure to open it goes to the warn hook and is not added to the list. Every collected
   * exception then goes to the debug hook, even when no file was written.
   */
  protected final void logPluginErrors(File pluginOutputDirectory) {
    if (pluginOutputDirectory != null && _lExceptions.size() > 0) {
      File errorLogFile = pluginOutputDirectory.toPath().resolve(_sLogFileName).toFile();
      try (PrintWriter printWriter = new PrintWriter(errorLogFile)) {
        _lExceptions.forEach( e -> e.printStackTrace(printWriter) );
      } catch (FileNotFoundException e) {
        logWarnToBuildSystemLogger(new Exception("Agent was unable to log the errors into the file: " + errorLogFile.getAbsolutePath(), e));
      }
    }
    _lExceptions.forEach(this::logDebugToBuildSystemLogger);
  }

  /**
   * The directory must be non-null. Two entries give "[a,b]" and none gives "[]"; an
   * IllegalAccessException from toJson or a file-open failure is added to the exception list.
   */
  protected final void logPluginInfo(File pluginOutputDirectory) {
    File pluginInfoFile = pluginOutputDirectory.toPath().resolve(_sInfoFileName).toFile();
    try (PrintWriter printWriter = new PrintWriter(pluginInfoFile)) {
      printWriter.print("[");
      List<ModifiableJtestPluginData> pluginDataList = getPluginData();
      for (Iterator<ModifiableJtestPluginData> iterator = pluginDataList.iterator(); iterator.hasNext();) {
        ModifiableJtestPluginData pluginData = iterator.next();
        printWriter.print(pluginData.toJson());
        if (iterator.hasNext()) {
          printWriter.print(",");
        }
      }
      printWriter.print("]");
    } catch (IllegalAccessException | FileNotFoundException e) {
      _lExceptions.add(e);
    }
  }

  public void createPluginExecutionData() {
    if (_buildOutputDirectory.exists()) {
      File pluginOutputDirectory = _buildOutputDirectory.toPath().resolve(_sPluginDirectoryName).toFile();
      // The result of mkdirs is not checked; if the directory is missing, the info write's
      // FileNotFoundException is collected and then logged.
      if(pluginOutputDirectory.exists() != true) {
        pluginOutputDirectory.mkdirs();
      }
      logPluginInfo(pluginOutputDirectory);
      logPluginErrors(pluginOutputDirectory);
    } else {
      // With no build output directory, no files are written and exceptions reach only the debug
      // hook.
      logPluginErrors(null);
    }
  }

}
