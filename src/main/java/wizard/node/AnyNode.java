package wizard.node;

/**
 * A kind of node that a rule can ask for, by its name in the dictionary of the rule's language (such
 * as <code>Method</code> or <code>Entry</code>).
 */
public class AnyNode {

  private final String _sName;

  public AnyNode(String sName) {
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
