/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.language.api.IModelGeneralType;

import java.math.BigInteger;

/**
 * A char constant, held as its code.
 */
public class CharConstant extends IntegerConstant {

  public CharConstant( IModelGeneralType type, BigInteger value ) {
    super( type, value, null );
  }

  public CharConstant( IModelGeneralType type, BigInteger value, String sName, String sImage ) {
    super( type, value, sName );
  }
}
