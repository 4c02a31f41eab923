package com.ellelia.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Inputs of any kind, applied in the order they were added.
 */
public class AssortedBatch {

  private final List<ToolUsable> _usables = new ArrayList<ToolUsable>();

  public void add(ToolUsable usable) {
    if (usable != null) {
      _usables.add(usable);
    }
  }

  public List<ToolUsable> getUsables() {
    return Collections.unmodifiableList(_usables);
  }

  /**
   * A context for the input at the index, in a batch of this size.
   */
  public BatchContext createContext(int iIndex, boolean bShowOutput) {
    BatchContext bc = new BatchContext(_usables.size(), bShowOutput);
    bc.setIndex(iIndex);
    return bc;
  }
}
