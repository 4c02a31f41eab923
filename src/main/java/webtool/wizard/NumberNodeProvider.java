package webtool.wizard;

/**
 * A number value read from a node, with that node.
 */
public class NumberNodeProvider implements NodeProvider {

  private final Object _node;
  private final Number _value;

  public NumberNodeProvider(Object node, Number value) {
    _node = node;
    _value = value;
  }

  public Object getNode() {
    return _node;
  }

  public Number getValue() {
    return _value;
  }

  @Override
  public String toString() {
    return String.valueOf(_value);
  }
}
