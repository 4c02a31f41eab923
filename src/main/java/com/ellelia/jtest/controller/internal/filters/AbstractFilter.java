package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter over the patterns of one multiple-value setting ({@link #getFlagName()}). It is enabled only when the
 * setting gives at least one pattern; each element it drops is logged and counted.
 */
abstract class AbstractFilter<T extends IJtestResource> implements IExcludeFilter<T> {

  private boolean _bEnabled = false;
  private int _numberOfExcluded = 0;
  private IConsole _console = null;

  /**
   * Reads the patterns of {@link #getFlagName()} from the context. Must be called before isScoped.
   */
  public AbstractFilter<T> init(IJtestApplicationContext context) {
    _console = context.getConsole();
    String[] asPatterns = context.getDecodedMultiplePreference(getFlagName());
    if (asPatterns != null) {
      List<String> patterns = new ArrayList<String>(asPatterns.length);
      for (String sPattern : asPatterns) {
        if (sPattern != null && sPattern.trim().length() > 0) {
          patterns.add(sPattern.trim());
        }
      }
      if (!patterns.isEmpty()) {
        initPatterns(patterns.toArray(new String[0]));
        _bEnabled = true;
      }
    }
    return this;
  }

  @Override
  public boolean isEnabled() {
    return _bEnabled;
  }

  @Override
  public int getNumberOfExcluded() {
    return _numberOfExcluded;
  }

  /**
   * Counts an excluded element and tells it on the console at low severity.
   */
  protected void excludeLog(String sMessage) {
    ++_numberOfExcluded;
    if (_console != null) {
      _console.writeln(sMessage, MessageSeverity.LOW);
    }
  }

  /**
   * @return the key of the setting that holds the patterns
   */
  protected abstract String getFlagName();

  protected abstract void initPatterns(String[] asPatterns);

  protected abstract boolean matches(T objectToMatch);
}
