/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element.utils;

import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;

public final class UCfeFlags {

  private UCfeFlags() {
  }

  /**
   * Whether the element has any of the flags.
   */
  public static boolean isAnyOf( IControlFlowElement element, long flags ) {
    return element != null && ( element.getFlags() & flags ) != 0;
  }

  public static void setFlag( ControlFlowElement element, long flag, boolean bSet ) {
    element.setFlags( bSet ? element.getFlags() | flag : element.getFlags() & ~flag );
  }
}
