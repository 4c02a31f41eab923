/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.language.api.IModelGeneralType;

import java.math.BigDecimal;

/**
 * A floating-point constant.
 */
public final class DecimalConstant extends NumericConstant {

  private DecimalConstant( IModelGeneralType type, BigDecimal value, String sName ) {
    super( type, value, sName );
  }

  public static DecimalConstant get( IModelGeneralType type, BigDecimal value ) {
    return new DecimalConstant( type, value, null );
  }

  public static DecimalConstant get( IModelGeneralType type, BigDecimal value, String sName, String sImage ) {
    return new DecimalConstant( type, value, sName );
  }
}
