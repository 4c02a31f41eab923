/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.constant;

import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.language.api.IModelGeneralType;

import java.util.Objects;

/**
 * A constant value of a type; its name is its text in the source, when it has one.
 */
public abstract class Constant extends Value implements ITyped {

  private final IModelGeneralType _type;
  private final Object _value;
  private final String _sName;

  protected Constant( IModelGeneralType type, Object value, String sName ) {
    _type = type;
    _value = value;
    _sName = sName;
  }

  @Override
  public IModelGeneralType getType() {
    return _type;
  }

  public Object getValueObject() {
    return _value;
  }

  public String getName() {
    return _sName != null ? _sName : String.valueOf( _value );
  }

  @Override
  public boolean equals( Object obj ) {
    return obj != null && obj.getClass() == getClass() && Objects.equals( _value, ((Constant)obj)._value )
           && Objects.equals( _type, ((Constant)obj)._type );
  }

  @Override
  public int hashCode() {
    return Objects.hashCode( _value );
  }

  @Override
  public String toString() {
    return getName();
  }
}
