/* Stand-in for the flow-analysis engine's graph builder API (com.ellelia.xtest.flowanalysis.cfg.building), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building.descriptor;

import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IJumpInFlow;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The statements that breaks and continues may aim at, innermost first. Labels of loops and
 * switches start with '$'; other labels are the source's.
 */
public class FlowBreakPointDescriptorStack {

  private final Deque<FlowBreakPointDescriptor> _descriptors = new ArrayDeque<FlowBreakPointDescriptor>();

  public void push( FlowBreakPointDescriptor descriptor ) {
    _descriptors.push( descriptor );
  }

  public FlowBreakPointDescriptor pop() {
    return _descriptors.pop();
  }

  /**
   * The innermost statement of the label; for no label, the innermost loop or switch. Null when
   * there is none.
   */
  public FlowBreakPointDescriptor search( String sLabel ) {
    for( FlowBreakPointDescriptor descriptor : _descriptors ) {
      if( sLabel == null ? descriptor.getLabel().startsWith( "$" ) : sLabel.equals( descriptor.getLabel() ) ) {
        return descriptor;
      }
    }
    return null;
  }

  /**
   * Puts the second jump in place of the first in the statement that the first is aimed at, if
   * that statement is still being built; false when it is not.
   */
  public boolean replacePendingJump( IJumpInFlow jump, IJumpInFlow replacement ) {
    for( FlowBreakPointDescriptor descriptor : _descriptors ) {
      if( descriptor.replaceJump( jump, replacement ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Makes the breaks leave the statement's graph where its open ends do.
   */
  public static void applyBreak( IRWCfg graph, FlowBreakPointDescriptor descriptor ) {
    for( IJumpInFlow jump : descriptor.getBreaks() ) {
      ((RWCfg)graph).addOpenEnd( (ControlFlowElement)jump );
    }
  }

  /**
   * Makes the continues go to the given element.
   */
  public static void applyContinue( ControlFlowElement target, FlowBreakPointDescriptor descriptor ) {
    if( target == null ) {
      return;
    }
    for( IJumpInFlow jump : descriptor.getContinues() ) {
      ((ControlFlowElement)jump).addSuccessor( target );
    }
  }
}
