package webtool.gui;

/**
 * Whether the engine reports how long it waits for its locks (the embedding program switches it on).
 */
public final class WebtoolLockWatcher {

  private static volatile boolean _bVerbose = false;

  private WebtoolLockWatcher() {
  }

  public static void setVerbose(boolean bVerbose) {
    _bVerbose = bVerbose;
  }

}
