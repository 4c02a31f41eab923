package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;

import java.util.List;

/**
 * Applies a tool to every input of a batch, one after the other, in the calling thread.
 */
public final class BatchExecutor {

  private static volatile boolean _bShowOutput = false;

  private BatchExecutor() {
  }

  public static void setShowOutput(boolean bShowOutput) {
    _bShowOutput = bShowOutput;
  }

  /**
   * @return how many inputs the tool took
   */
  public static int apply(Tool tool, AssortedBatch batch) throws InterruptedException {
    List<ToolUsable> usables = batch.getUsables();
    int iTaken = 0;
    for (int i = 0; i < usables.size(); i++) {
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }
      ToolUsable usable = usables.get(i);
      BatchContext bc = batch.createContext(i, _bShowOutput);
      if (tool.apply(usable, bc)) {
        iTaken++;
      }
      Console console = _bShowOutput && App.getApp() != null ? App.getApp().getConsole() : null;
      if (console != null) {
        console.println((i + 1) + "/" + usables.size() + ": " + usable.getName());
      }
    }
    return iTaken;
  }
}
