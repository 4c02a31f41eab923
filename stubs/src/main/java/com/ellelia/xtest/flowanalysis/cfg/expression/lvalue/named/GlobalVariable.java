/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named;

import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelType;

/**
 * A static field (or a field the language treats as static). Its name is the field's name; two
 * globals are the same variable when they are the same field.
 */
public final class GlobalVariable extends NamedVariable {

  private final IModelField _field;

  private GlobalVariable( IModelField field, IModelType accessingType ) {
    super( field.getName(), field.getGeneralType() );
    _field = field;
  }

  public static GlobalVariable getGlobalVariable( IModelField field, IModelType accessingType ) {
    return new GlobalVariable( field, accessingType );
  }

  @Override
  public String toString() {
    return _field.getDeclaringType().getFullyQualifiedName() + '.' + _field.getName();
  }

  public IModelField getField() {
    return _field;
  }

  @Override
  public boolean equals( Object obj ) {
    return obj instanceof GlobalVariable && _field.getIdentifier().equals( ((GlobalVariable)obj)._field.getIdentifier() );
  }

  @Override
  public int hashCode() {
    return _field.getIdentifier().hashCode();
  }
}
