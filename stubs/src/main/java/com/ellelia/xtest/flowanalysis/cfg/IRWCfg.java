/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg;

import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A graph fragment under construction: a leader, and open ends where the next appended fragment
 * continues. Try, catch and finally blocks are marked by enter/leave calls around what is appended.
 */
public interface IRWCfg extends Iterable<IControlFlowElement> {

  void append( IRWCfg graph );

  void append( ControlFlowElement element );

  ControlFlowElement getLeader();

  /**
   * Makes the element the leader of this empty fragment without an open end (a jump).
   */
  void setLeader( ControlFlowElement element );

  boolean isEmpty();

  void enterScopeBlock( IExceptionBlockSourceRangeProvider rangeProvider );

  void leaveScopeBlock();

  void enterTryBlock( IExceptionBlockSourceRangeProvider rangeProvider );

  /**
   * Ends the try part (or the previous catch) and starts a catch block of the given types, whose
   * parameter is named sName.
   */
  void enterCatchBlock( IModelGeneralType[] aCaughtTypes, IModelGeneralType exceptionType,
                        IExceptionBlockSourceRangeProvider rangeProvider, String sName, boolean bArtificial );

  void enterFinallyBlock( IExceptionBlockSourceRangeProvider rangeProvider );

  /**
   * Ends the try statement: links the try part to its catch blocks by exceptional edges, and both
   * ways out (normal and exceptional, and returns) through the finally block.
   */
  void leaveTryBlock();
}
