package com.ellelia.xtest.common.api.progress;

import com.ellelia.xtest.common.api.MessageSeverity;

/**
 * How a progress monitor shows itself. Public fields, so that callers can adjust a preset.
 */
public class ProgressDisplayHints
{
  /** Severity of the task name and the progress lines of the task. */
  public MessageSeverity severity = MessageSeverity.NORMAL;

  /** The task shows nothing of its own (name, details). */
  public boolean bHidden = false;

  /** Details ({@link IProgressMonitor#currentDetail}) are not shown. */
  public boolean bSuppressAttributeChanges = false;

  /** Ticks of the task do not advance its parent. */
  public boolean bSuppressTicks = false;

  /** Progress of the task is shown at most once per {@link #intervalTimeBase} seconds. */
  public boolean bShowTicksInIntervals = false;

  /** Seconds between two progress lines when {@link #bShowTicksInIntervals} is set. */
  public int intervalTimeBase = 0;

  public static ProgressDisplayHints severity( MessageSeverity severity )
  {
    ProgressDisplayHints hints = new ProgressDisplayHints();
    hints.severity = severity;
    return hints;
  }

  /**
   * @return hints that hide the task, its details and its ticks
   */
  public static ProgressDisplayHints doNotShowAtAll()
  {
    ProgressDisplayHints hints = new ProgressDisplayHints();
    hints.bHidden = true;
    hints.bSuppressAttributeChanges = true;
    hints.bSuppressTicks = true;
    return hints;
  }
}
