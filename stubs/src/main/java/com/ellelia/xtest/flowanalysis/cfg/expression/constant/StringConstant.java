/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A string literal.
 */
public final class StringConstant extends Constant {

  private StringConstant( IModelGeneralType type, String sValue, String sName ) {
    super( type, sValue, sName );
  }

  /**
   * The literal of the value; the length is that of its text.
   */
  public static StringConstant get( IModelGeneralType type, String sValue, int length ) {
    return new StringConstant( type, sValue, null );
  }

  public String getStringValue() {
    return (String)getValueObject();
  }
}
