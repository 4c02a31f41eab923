/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.language.api.IModelGeneralType;

import java.math.BigDecimal;

/**
 * A numeric constant.
 */
public abstract class NumericConstant extends PrimitiveConstant {

  protected NumericConstant( IModelGeneralType type, Number value, String sName ) {
    super( type, value, sName );
  }

  BigDecimal toBigDecimal() {
    Object value = getValueObject();
    return value instanceof BigDecimal ? (BigDecimal)value : new BigDecimal( value.toString() );
  }
}
