/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A boolean constant.
 */
public final class BooleanConstant extends PrimitiveConstant {

  private BooleanConstant( IModelGeneralType type, boolean bValue, String sName ) {
    super( type, Boolean.valueOf( bValue ), sName );
  }

  public static BooleanConstant get( IModelGeneralType type, boolean bValue ) {
    return new BooleanConstant( type, bValue, null );
  }

  public static BooleanConstant get( IModelGeneralType type, boolean bValue, String sName, String sImage ) {
    return new BooleanConstant( type, bValue, sName );
  }

  public boolean getValue() {
    return ((Boolean)getValueObject()).booleanValue();
  }
}
