/*
 * Supplies one shared null-reference helper that ignores the language dialect: getNull returns the
 * single NullReference instance, and isNull tests a value by equality against that same instance.
 */
package com.ellelia.jtest.flowanalyzer.rules.utils;

import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.rules.util.INullReferenceHelper;
import com.ellelia.xtest.language.api.ILanguageDialect;

public final class JavaNullValueDetector implements INullReferenceHelper {

  /**
   * The class holds no state, so this one instance can serve every caller.
   */
  public static final INullReferenceHelper INSTANCE = new JavaNullValueDetector();

  public Value getNull( ILanguageDialect languageDialect ) {
    return NullReference.INSTANCE;
  }

  public boolean isNull( Value value ) {
    return NullReference.INSTANCE.equals( value );
  }

}
