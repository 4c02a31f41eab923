/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.language.api.ILanguageDialect;

public final class UConstant {

  private UConstant() {
  }

  /**
   * The boolean constant of the dialect's boolean type.
   */
  public static BooleanConstant get( boolean bValue, ILanguageDialect dialect ) {
    return BooleanConstant.get( dialect.getPrimitiveBoolean(), bValue );
  }
}
