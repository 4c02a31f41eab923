package wizard.rule;

/**
 * A message that a rule reports on the node (or collector) it stands under. <code>$name</code> in it
 * is replaced by a value when it is reported.
 */
public class OutputComponent extends PropertyComponent {

  private final String _sMessage;

  public OutputComponent(String sMessage, int iLine) {
    super(null, iLine);
    _sMessage = sMessage;
  }

  public String getMessage() {
    return _sMessage;
  }
}
