/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.IModelGeneralType;

import java.util.Objects;

/**
 * The reference to the current object, of the given type.
 */
public final class ThisReference implements ILValue {

  private final IModelGeneralType _type;

  private ThisReference( IModelGeneralType type ) {
    _type = type;
  }

  public static ThisReference get( IModelGeneralType type ) {
    return new ThisReference( type );
  }

  @Override
  public IModelGeneralType getType() {
    return _type;
  }

  @Override
  public boolean equals( Object obj ) {
    return obj instanceof ThisReference && Objects.equals( _type, ((ThisReference)obj)._type );
  }

  @Override
  public int hashCode() {
    return Objects.hashCode( _type );
  }

  @Override
  public String toString() {
    return "this";
  }
}
