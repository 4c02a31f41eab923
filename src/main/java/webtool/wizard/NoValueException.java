package webtool.wizard;

/**
 * A <code>$</code> name of a message has no value for the node reported.
 */
public class NoValueException extends Exception {
  private static final long serialVersionUID = 1L;

  public NoValueException(String sName) {
    super("No value for $" + sName);
  }
}
