/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * An assignment of an expression's value to a place.
 */
public class Definition extends ControlFlowElement implements ISimpleAssignment, IDefinition {

  private final ILValue _variable;
  private final IExpression _expression;
  private final boolean _bDeclaration;

  public Definition( SourceLocation sourceLocation, long flags, ILValue variable, IExpression expression, boolean bDeclaration ) {
    super( sourceLocation, flags );
    _variable = variable;
    _expression = expression;
    _bDeclaration = bDeclaration;
  }

  public ILValue[] getDefinedVariables() {
    return new ILValue[] { _variable };
  }

  /**
   * Whether this is the declaration of the variable it defines (int i = 0;).
   */
  public boolean isDeclaration() {
    return _bDeclaration;
  }

  public ILValue getDefinedVariable() {
    return _variable;
  }

  public IExpression getDefiningExpression() {
    return _expression;
  }

  /**
   * The simple values the defining expression is computed from.
   */
  @Override
  public ISimpleExpression[] getAccessedValues() {
    return _expression == null ? new ISimpleExpression[0] : _expression.getValues();
  }

  @Override
  public String toString() {
    return super.toString() + ' ' + _variable + " = " + _expression;
  }
}
