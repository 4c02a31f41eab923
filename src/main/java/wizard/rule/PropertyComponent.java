package wizard.rule;

/**
 * A part of a rule that reads a property of a node, under the part it belongs to.
 */
public abstract class PropertyComponent {

  private final String _sName;
  private PropertyComponent _parent;
  private final int _iLine;

  protected PropertyComponent(String sName, int iLine) {
    _sName = sName;
    _iLine = iLine;
  }

  /**
   * The name of the property that the part reads.
   */
  public String getName() {
    return _sName;
  }

  public PropertyComponent getParent() {
    return _parent;
  }

  void setParent(PropertyComponent parent) {
    _parent = parent;
  }

  /**
   * The line of the rule's body that wrote the part.
   */
  public int getLine() {
    return _iLine;
  }
}
