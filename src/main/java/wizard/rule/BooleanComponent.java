package wizard.rule;

/**
 * A condition that a true/false property of the node has the given value.
 */
public class BooleanComponent extends PropertyComponent {

  private final boolean _bValue;

  public BooleanComponent(String sName, boolean bValue, int iLine) {
    super(sName, iLine);
    _bValue = bValue;
  }

  public boolean getValue() {
    return _bValue;
  }
}
