package webtool.wizard;

/**
 * Carries an interruption out of a visit whose methods cannot throw it.
 */
public class VisitorException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  private final InterruptedException _interrupt;

  public VisitorException(InterruptedException interrupt) {
    super(interrupt);
    _interrupt = interrupt;
  }

  public InterruptedException getInterrupt() {
    return _interrupt;
  }
}
