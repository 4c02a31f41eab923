/*
 * Holds the session data of one context in memory: a nested history, guarded by its own monitor,
 * gathers outcome files, settings history and metrics figures, while the text report file lives in
 * a volatile field.
 */
package com.ellelia.jtest.common.api;

import com.ellelia.jtest.common.VariablesProviderStorage;
import com.ellelia.jtest.controller.api.run.ITestingSessionHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the data of the testing session of one context in memory: one instance serves one
 * context. The installation directory is the one the configuration stored for the variable
 * providers.
 */
public class JtestContextRelatedDataCollectorService implements IJtestContextRelatedDataCollectorService
{
  private final TestingSessionHistory _history = new TestingSessionHistory();
  /**
   * volatile so a report file set on one thread is seen by readers on another without locking.
   */
  private volatile File _textReportFile = null;

  @Override
  public ITestingSessionHistory getTestingSessionHistory()
  {
    return _history;
  }

  @Override
  public void setTextReportFile(File textReportFile)
  {
    _textReportFile = textReportFile;
  }

  @Override
  public File getTextReportFile()
  {
    return _textReportFile;
  }

  @Override
  public File getInstallDir()
  {
    String sInstallDir = VariablesProviderStorage.getInstallDir();
    // A new File is built on every call, so a later change in VariablesProviderStorage shows up at
    // once; null while nothing is stored there.
    return sInstallDir != null ? new File(sInstallDir) : null;
  }

  /**
   * The session history; test outcome files are kept once each, in the order they were added.
   */
  private static final class TestingSessionHistory implements ITestingSessionHistory
  {
    /**
     * LinkedHashSet drops a file added twice and keeps first-insertion order, e.g. adding a, b, a
     * yields [a, b].
     */
    private final Set<File> _testOutcomeFiles = new LinkedHashSet<>();
    private String[] _asSettingsHistory = new String[0];
    private boolean _bMetricsEnabled = false;
    private int _iEnabledMetricsAmount = 0;
    private String _sDatabasePathPrefix = null;

    @Override
    public synchronized void addTestOutcomeFile(File testOutcomeFile)
    {
      if (testOutcomeFile != null) {
        _testOutcomeFiles.add(testOutcomeFile);
      }
    }

    @Override
    public synchronized File[] getTestOutcomeFiles()
    {
      return _testOutcomeFiles.toArray(new File[_testOutcomeFiles.size()]);
    }

    @Override
    public synchronized void setSettingsHistory(List<String> settingsHistory)
    {
      // The list is copied and a null list becomes an empty array, so later changes to the
      // caller's list do not reach the history and getSettingsHistory never returns null.
      List<String> copy = settingsHistory != null ? new ArrayList<>(settingsHistory) : new ArrayList<>();
      _asSettingsHistory = copy.toArray(new String[copy.size()]);
    }

    @Override
    public synchronized String[] getSettingsHistory()
    {
      // clone hands out a copy so callers cannot alter the stored array.
      return _asSettingsHistory.clone();
    }

    @Override
    public synchronized void setMetricsEnabled(boolean bMetricsEnabled)
    {
      _bMetricsEnabled = bMetricsEnabled;
    }

    @Override
    public synchronized boolean isMetricsEnabled()
    {
      return _bMetricsEnabled;
    }

    @Override
    public synchronized void setEnabledMetricsAmount(int iEnabledMetricsAmount)
    {
      _iEnabledMetricsAmount = iEnabledMetricsAmount;
    }

    @Override
    public synchronized int getEnabledMetricsAmount()
    {
      return _iEnabledMetricsAmount;
    }

    @Override
    public synchronized void setDatabasePathPrefix(String sDatabasePathPrefix)
    {
      _sDatabasePathPrefix = sDatabasePathPrefix;
    }

    @Override
    public synchronized String getDatabasePathPrefix()
    {
      return _sDatabasePathPrefix;
    }
  }
}
