/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: null-pointer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.language.api.ILanguageDialect;

/**
 * The null value of a language, as the rules on null values ask for it.
 */
public interface INullReferenceHelper {

  Value getNull( ILanguageDialect languageDialect );

  boolean isNull( Value value );
}
