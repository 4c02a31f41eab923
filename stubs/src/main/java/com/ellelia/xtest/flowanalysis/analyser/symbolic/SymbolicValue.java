/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import com.ellelia.xtest.flowanalysis.cfg.expression.value.UnknownValue;

/**
 * A value that the simulation knows only by its identity: the result of a call, a parameter, the
 * result of an operator. Two copies of a value are the same object.
 */
public class SymbolicValue extends UnknownValue {

  private final String _sOrigin;

  public SymbolicValue( String sOrigin ) {
    _sOrigin = sOrigin;
  }

  @Override
  public String toString() {
    return "<" + _sOrigin + ">";
  }
}
