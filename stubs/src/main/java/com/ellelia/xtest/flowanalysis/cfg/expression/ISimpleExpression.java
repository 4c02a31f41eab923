/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

import com.ellelia.xtest.flowanalysis.cfg.visitor.ILValueVisitor;

/**
 * A value that needs no evaluation: a variable, a constant, null...
 */
public interface ISimpleExpression extends IExpression {

  /**
   * Whether the expression may stand for null (null itself does).
   */
  default boolean mayRepresentNull() {
    return false;
  }

  /**
   * Visits the places the expression reads: a place itself, after the places it is reached
   * through (the object of a field, the array and index of an element).
   */
  default void visitAllLValues( ILValueVisitor visitor ) {
    if( this instanceof ILValue ) {
      visitor.visit( (ILValue)this );
    }
  }
}
