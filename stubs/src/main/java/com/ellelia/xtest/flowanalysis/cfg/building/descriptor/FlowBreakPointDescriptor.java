/* Stand-in for the flow-analysis engine's graph builder API (com.ellelia.xtest.flowanalysis.cfg.building), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building.descriptor;

import com.ellelia.xtest.flowanalysis.cfg.element.IJumpInFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * The breaks and continues aimed at one statement (a loop, a switch or a labeled statement), kept
 * until the statement is built and their targets are known.
 */
public class FlowBreakPointDescriptor {

  private final String _sLabel;
  private final List<IJumpInFlow> _breaks = new ArrayList<IJumpInFlow>();
  private final List<IJumpInFlow> _continues = new ArrayList<IJumpInFlow>();

  public FlowBreakPointDescriptor( String sLabel ) {
    _sLabel = sLabel;
  }

  public String getLabel() {
    return _sLabel;
  }

  public void addBreakElement( IJumpInFlow jump ) {
    _breaks.add( jump );
  }

  public void addContinueElement( IJumpInFlow jump ) {
    _continues.add( jump );
  }

  /**
   * Puts the second jump where the first one is (a break or a continue); false when the first one
   * is not aimed at this statement.
   */
  public boolean replaceJump( IJumpInFlow jump, IJumpInFlow replacement ) {
    int index = _breaks.indexOf( jump );
    if( index >= 0 ) {
      _breaks.set( index, replacement );
      return true;
    }
    index = _continues.indexOf( jump );
    if( index >= 0 ) {
      _continues.set( index, replacement );
      return true;
    }
    return false;
  }

  List<IJumpInFlow> getBreaks() {
    return _breaks;
  }

  List<IJumpInFlow> getContinues() {
    return _continues;
  }
}
