/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.language.api.IModelGeneralType;

import java.math.BigInteger;

/**
 * An integral constant (byte, short, int, long).
 */
public class IntegerConstant extends NumericConstant {

  IntegerConstant( IModelGeneralType type, BigInteger value, String sName ) {
    super( type, value, sName );
  }

  public static IntegerConstant get( IModelGeneralType type, BigInteger value ) {
    return new IntegerConstant( type, value, null );
  }

  public static IntegerConstant get( IModelGeneralType type, BigInteger value, String sName, String sImage ) {
    return new IntegerConstant( type, value, sName );
  }

  public BigInteger getValue() {
    return (BigInteger)getValueObject();
  }

  public BigInteger getNumber() {
    return getValue();
  }
}
