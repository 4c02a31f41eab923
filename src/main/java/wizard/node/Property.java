package wizard.node;

/**
 * A property of a node that a rule reads (such as <code>Name</code> or <code>IsStatic</code>).
 */
public class Property {

  private final String _sName;

  public Property(String sName) {
    _sName = sName;
  }

  public String getName() {
    return _sName;
  }

  @Override
  public String toString() {
    return _sName;
  }
}
