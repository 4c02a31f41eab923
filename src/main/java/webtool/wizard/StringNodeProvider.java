package webtool.wizard;

/**
 * A string value read from a node, with that node.
 */
public class StringNodeProvider implements NodeProvider {

  private final Object _node;
  private final String _value;

  public StringNodeProvider(Object node, String value) {
    _node = node;
    _value = value;
  }

  public Object getNode() {
    return _node;
  }

  public String getValue() {
    return _value;
  }

  @Override
  public String toString() {
    return String.valueOf(_value);
  }
}
