/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis;

import com.ellelia.xtest.language.api.ILanguageDialect;

/**
 * The one dialect of a single-language analysis.
 */
public class SingleLanguageDialectProvider implements ILanguageDialectProvider {

  private final ILanguageDialect _dialect;

  public SingleLanguageDialectProvider( ILanguageDialect dialect ) {
    _dialect = dialect;
  }

  @Override
  public ILanguageDialect getLanguageDialect() {
    return _dialect;
  }
}
