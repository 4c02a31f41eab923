/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.standards;

import com.ellelia.xtest.language.api.ILanguageDialect;

/**
 * How rules are run over the graphs: one graph after another, or graphs side by side.
 */
public class RuleEnforcingTrackerFactory {

  private final ILanguageDialect _dialect;
  private final boolean _bParallel;

  public RuleEnforcingTrackerFactory( ILanguageDialect dialect, boolean bParallel ) {
    _dialect = dialect;
    _bParallel = bParallel;
  }

  public ILanguageDialect getDialect() {
    return _dialect;
  }

  public boolean isParallel() {
    return _bParallel;
  }
}
