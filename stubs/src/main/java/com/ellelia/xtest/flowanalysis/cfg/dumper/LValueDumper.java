/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.dumper;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;

/**
 * The text of a place as a message shows it.
 */
public class LValueDumper {

  private final boolean _bSkipTemporaries;

  /**
   * bSkipTemporaries: a temporary place (which has no name in the source) gives no text.
   */
  public LValueDumper( boolean bSkipTemporaries ) {
    _bSkipTemporaries = bSkipTemporaries;
  }

  /**
   * The text of the place, or null.
   */
  public String dump( ILValue place ) {
    if( place == null || _bSkipTemporaries && place instanceof TemporaryVariable ) {
      return null;
    }
    return String.valueOf( place );
  }
}
