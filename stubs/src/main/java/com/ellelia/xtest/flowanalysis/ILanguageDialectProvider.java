/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis;

import com.ellelia.xtest.language.api.ILanguageDialect;

/**
 * The language dialect of the analysed code.
 */
public interface ILanguageDialectProvider {

  ILanguageDialect getLanguageDialect();
}
