/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

/**
 * A memory cell of the simulated program: the place of a variable or a field. A region keeps its
 * identity along a path and in every copy of the path's state.
 */
public class Region {

  private final String _sName;

  public Region( String sName ) {
    _sName = sName;
  }

  @Override
  public String toString() {
    return _sName;
  }
}
