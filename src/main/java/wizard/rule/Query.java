package wizard.rule;

/**
 * One condition of a node of a rule, possibly negated.
 */
public class Query {

  private final PropertyComponent _component;
  private final boolean _bNegated;

  public Query(PropertyComponent component, boolean bNegated) {
    _component = component;
    _bNegated = bNegated;
  }

  public PropertyComponent getComponent() {
    return _component;
  }

  public boolean isNegated() {
    return _bNegated;
  }
}
