package webtool.wizard;

/**
 * Runs one compiled rule over an input: {@link #search} gives it the input's nodes, then
 * {@link #doCollectors} reports the collectors, and {@link #reset} makes it ready for the next input.
 */
public class SingleEnforcer {

  private final EnforcerClient _target;

  public SingleEnforcer(EnforcerClient client) {
    _target = client;
  }

  public EnforcerClient getTarget() {
    return _target;
  }

  /**
   * Gives the input to the rule's top node; an input made of several nodes gives each of them.
   */
  public void search(Object input) throws InterruptedException {
    if (input instanceof Iterable) {
      for (Object node : (Iterable<?>) input) {
        _target.acceptIgnoringTriggers(node);
      }
    } else {
      _target.acceptIgnoringTriggers(input);
    }
  }

  public void doCollectors() throws InterruptedException {
    for (CollectorClient collector : _target.getCollectors()) {
      collector.evaluate();
    }
  }

  /**
   * Lets go of the nodes of the input.
   */
  public void clearAllNodeReferences() {
    for (CollectorClient collector : _target.getCollectors()) {
      collector.clearNodes();
    }
    _target.getContext().nodes.clear();
  }

  public void reset() {
    for (CollectorClient collector : _target.getCollectors()) {
      collector.reset();
    }
  }
}
