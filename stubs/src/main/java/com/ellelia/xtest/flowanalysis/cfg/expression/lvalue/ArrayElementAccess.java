/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.lvalue;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.visitor.ILValueVisitor;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * An element of an array at an index.
 */
public final class ArrayElementAccess implements ILValue {

  private final ILValue _array;
  private final ITyped _index;

  private ArrayElementAccess( ILValue array, ITyped index ) {
    _array = array;
    _index = index;
  }

  public static ArrayElementAccess get( ILValue array, ITyped index ) {
    return new ArrayElementAccess( array, index );
  }

  public ILValue getArray() {
    return _array;
  }

  @Override
  public IModelGeneralType getType() {
    IModelGeneralType arrayType = _array.getType();
    return arrayType == null ? null : arrayType.getComponentType();
  }

  @Override
  public void visitAllLValues( ILValueVisitor visitor ) {
    _array.visitAllLValues( visitor );
    if( _index instanceof ISimpleExpression ) {
      ( (ISimpleExpression)_index ).visitAllLValues( visitor );
    }
    visitor.visit( this );
  }

  @Override
  public String toString() {
    return _array + "[" + _index + "]";
  }
}
