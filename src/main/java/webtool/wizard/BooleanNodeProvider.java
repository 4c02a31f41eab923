package webtool.wizard;

/**
 * A boolean value read from a node, with that node.
 */
public class BooleanNodeProvider implements NodeProvider {

  private final Object _node;
  private final Boolean _value;

  public BooleanNodeProvider(Object node, Boolean value) {
    _node = node;
    _value = value;
  }

  public Object getNode() {
    return _node;
  }

  public Boolean getValue() {
    return _value;
  }

  @Override
  public String toString() {
    return String.valueOf(_value);
  }
}
