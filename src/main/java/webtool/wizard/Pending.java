package webtool.wizard;

/**
 * What a match of a node of a rule does once the whole rule has matched: report an output on the node,
 * or count the node in a collector.
 */
final class Pending {

  private final OutputClient _output;
  private final CollectorClient _collector;
  private final Object _node;

  private Pending(OutputClient output, CollectorClient collector, Object node) {
    _output = output;
    _collector = collector;
    _node = node;
  }

  static Pending output(OutputClient output, Object node) {
    return new Pending(output, null, node);
  }

  static Pending collect(CollectorClient collector, Object node) {
    return new Pending(null, collector, node);
  }

  void run() throws InterruptedException {
    if (_output != null) {
      _output.fire(_node);
    } else {
      _collector.add(_node);
    }
  }
}
