/*
 * Runs the Java static rules over Java files, building on the single-type analyzer base for setup
 * and adding the globals and IOC service contracts. Preferences are created through the
 * createPreferences hook and later read by canBeEnabled and process. The globals, classpath and
 * simple IOC APIs report themselves enabled only when the analyzer is enabled and at least one
 * rule implements the matching rule interface; the extended IOC API is always off.
 */
package com.ellelia.jtest.standards.checkers.java.internal.osgi;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.standards.api.IGlobalsAnalyzerService;
import com.ellelia.jtest.standards.api.IIOCAnalyzerService;
import com.ellelia.jtest.standards.api.checkers.ParallerUnitExecutor;
import com.ellelia.jtest.standards.api.rules.IJtestRule;
import com.ellelia.jtest.standards.checkers.AbstractSingleTypeAnalyzer;
import com.ellelia.jtest.standards.checkers.java.configuration.JavaRulesAnalyzerPreferences;
import com.ellelia.jtest.standards.rules.IClasspathRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.IIOCRule;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;

import java.util.List;

public class JavaRulesAnalyzerService extends AbstractSingleTypeAnalyzer implements IGlobalsAnalyzerService, IIOCAnalyzerService {

  private JavaRulesAnalyzerPreferences _preferences = null;

  @Override
  public boolean isGlobalsAPIEnabled(ITestConfigurationServiceContext context, IConsole con) {
    if (!isEnabled(context, con)) {
      return false;
    }

    // _originalRules is inherited from the base class; the scan stops at the first IGlobalRule, so
    // a single such rule is enough to turn the globals API on.
    for (IJtestRule rule : _originalRules) {
      if (rule instanceof IGlobalRule) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isClasspathAPIEnabled(ITestConfigurationServiceContext context, IConsole con) {
    if (!isEnabled(context, con)) {
      return false;
    }

    // Same pattern as the globals check, keyed on IClasspathRule.
    for (IJtestRule rule : _originalRules) {
      if (rule instanceof IClasspathRule) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isIOCSimplyAPIEnabled(ITestConfigurationServiceContext context, IConsole con) {
    if (!isEnabled(context, con)) {
      return false;
    }

    // Same pattern again, keyed on IIOCRule.
    for (IJtestRule rule : _originalRules) {
      if (rule instanceof IIOCRule) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isIOCExtendedAPIEnabled(ITestConfigurationServiceContext context, IConsole con) {
    return false;
  }

  @Override
  protected void createPreferences(IJtestApplicationContext context) {
    _preferences = new JavaRulesAnalyzerPreferences(context);
  }

  @Override
  protected JavaRulesAnalyzerPreferences getPreferences() {
    return _preferences;
  }

  //
  // PACKAGE
  // 

  JavaRulesAnalyzerService(IJtestApplicationContext context) {
    super(JavaAnalyzerInfo.getInstance(), context);
  }

  //
  // PROTECTED
  // 

  @Override
  protected boolean isTestableAccepted(ITestableInput testable) {
    // Keeps the base class's filtering and also narrows the input to Java files.
    return super.isTestableAccepted(testable) && testable instanceof IJavaFile;
  }

  @Override
  protected boolean canBeEnabled(IJtestRule rule) {
    // Global rules are held back when global analysis is switched off in the preferences; every
    // other rule is allowed by this check.
    if (!getPreferences().isGlobalAnalyzerEnabled() && rule instanceof IGlobalRule) {
      return false;
    }
    return true;
  }

  @Override
  protected List<IResult> process(List<ITestableInput> inputs, IResultsServiceContext context, IConsole con, IProgressMonitor mon) {
    final JProfiler.Token token = JProfiler.begin("analyzer", getAnalyzerInfo().getId() + ":process");
    try {
      // ParallerUnitExecutor splits the work across units and receives the unit worker, parser,
      // preferences and analyzer id.
      return new ParallerUnitExecutor(context).schedule(getUnitWorker(), inputs, getParser(), getPreferences(), getAnalyzerInfo().getId());
    } finally {
      // Runs after every call, whether scheduling returns or throws, so the immutability cache
      // doesn't outlive this batch of inputs; the profiling token is closed here for the same
      // reason.
      ImmutabilityUtil.clearCache();
      token.finished();
    }
  }
}
