/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element.utils;

import com.ellelia.xtest.flowanalysis.cfg.element.Definition;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;

public final class UPathElement {

  private UPathElement() {
  }

  /**
   * Whether the element is the declaration of the variable it defines (int i = 0;).
   */
  public static boolean isDeclaration( IPathElement element ) {
    return element instanceof Definition && ( (Definition)element ).isDeclaration();
  }
}
