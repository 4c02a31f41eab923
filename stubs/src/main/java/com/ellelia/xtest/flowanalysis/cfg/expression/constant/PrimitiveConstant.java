/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A constant of a primitive type.
 */
public abstract class PrimitiveConstant extends Constant {

  protected PrimitiveConstant( IModelGeneralType type, Object value, String sName ) {
    super( type, value, sName );
  }
}
