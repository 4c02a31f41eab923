/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.lvalue;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.visitor.ILValueVisitor;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;

import java.util.Objects;

/**
 * An instance field of the object that the parent place refers to.
 */
public final class FieldAccess implements ILValue {

  private final IModelField _field;
  private final ILValue _parent;

  private FieldAccess( IModelField field, ILValue parent ) {
    _field = field;
    _parent = parent;
  }

  public static FieldAccess getInstanceFieldAccess( IModelField field, ILValue parent ) {
    return new FieldAccess( field, parent );
  }

  public IModelField getField() {
    return _field;
  }

  public ILValue getParent() {
    return _parent;
  }

  @Override
  public IModelGeneralType getType() {
    return _field.getGeneralType();
  }

  @Override
  public void visitAllLValues( ILValueVisitor visitor ) {
    if( _parent != null ) {
      _parent.visitAllLValues( visitor );
    }
    visitor.visit( this );
  }

  @Override
  public boolean equals( Object obj ) {
    return obj instanceof FieldAccess && _field.equals( ((FieldAccess)obj)._field )
           && Objects.equals( _parent, ((FieldAccess)obj)._parent );
  }

  @Override
  public int hashCode() {
    return _field.hashCode();
  }

  @Override
  public String toString() {
    return _parent + "." + _field.getName();
  }
}
