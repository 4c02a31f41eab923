/*
 * Counts rule violations as results arrive and writes each one to the context's console, then on
 * close writes the total and the elapsed time of the given stopwatch. The expected order is
 * openReport, which resets the count, then any number of reportResult calls, then closeReport.
 */
package com.ellelia.jtest.controller.internal.simple.impl;

import com.google.common.base.Stopwatch;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.services.api.IControllerInfo;

import java.util.concurrent.TimeUnit;

/**
 * The only reporter of a run in flow-analysis mode for the unit-test assistant (<code>runtime.fa_mode=true</code>):
 * it prints each rule violation found (rule id and message) and, at the end, their number and the run's time.
 */
public class FAForUTAModeReporter implements IResultReporterService, IJtestLogger
{
  private final IJtestApplicationContext _context;
  private final Stopwatch _stopwatch;
  private int _iViolations = 0;

  public FAForUTAModeReporter(IJtestApplicationContext context, Stopwatch startedStopwatch)
  {
    _context = context;
    _stopwatch = startedStopwatch;
  }

  @Override
  public String getId()
  {
    return FAForUTAModeReporter.class.getName();
  }

  @Override
  public void openReport(IControllerInfo controllerInfo)
  {
    // Resetting here makes a reopened report count from zero.
    _iViolations = 0;
  }

  @Override
  public synchronized void reportResult(IResult result, IProgressMonitor monitor)
  {
    // Results other than rule violations are ignored and not counted.
    if (result instanceof IRuleViolation) {
      IRuleViolation violation = (IRuleViolation)result;
      ++_iViolations;
      _context.getConsole().writeln(violation.getRuleId() + ": " + violation.getMessage(), MessageSeverity.HIGH);
    }
  }

  @Override
  public void closeReport(IProgressMonitor monitor)
  {
    _context.getConsole().writeln(Messages.SimpleReporter_STATIC_ANALYSIS_VIOLATIONS + _iViolations, MessageSeverity.HIGH);
    // Guava's Stopwatch.stop throws when the watch is already stopped, hence the check; the time
    // is printed in whole seconds, truncated.
    if (_stopwatch.isRunning()) {
      _stopwatch.stop();
    }
    _context.getConsole().writeln(Messages.bind(Messages.SimpleReporter_EXECUTION_TIME, _stopwatch.elapsed(TimeUnit.SECONDS)), MessageSeverity.HIGH);
  }
}
