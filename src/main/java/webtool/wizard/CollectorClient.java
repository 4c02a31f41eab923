package webtool.wizard;

import java.util.ArrayList;
import java.util.List;

import wizard.rule.CollectorComponent;

/**
 * Counts the matches of a node of a rule in one input; at the end of the input, when the count
 * satisfies the collector's expression, its outputs are reported on this client (whose node is the
 * first node counted).
 */
public class CollectorClient {

  private final CollectorComponent _component;
  private final List<OutputClient> _outputs;
  private final List<Object> _nodes = new ArrayList<Object>();
  private int _iCount;

  CollectorClient(CollectorComponent component, List<OutputClient> outputs) {
    _component = component;
    _outputs = outputs;
  }

  void add(Object node) {
    _iCount++;
    _nodes.add(node);
  }

  /**
   * The first node counted, or null.
   */
  public Object getNode() {
    return _nodes.isEmpty() ? null : _nodes.get(0);
  }

  public int getCount() {
    return _iCount;
  }

  void evaluate() throws InterruptedException {
    if (_component.getExpr().test(Integer.valueOf(_iCount))) {
      for (OutputClient output : _outputs) {
        output.fire(this);
      }
    }
  }

  void clearNodes() {
    _nodes.clear();
  }

  void reset() {
    _nodes.clear();
    _iCount = 0;
  }
}
