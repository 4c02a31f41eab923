package webtool.wizard;

import java.util.List;

/**
 * The top node of a compiled rule: given any node of an input, it tests whether the node is of the top
 * node's kinds and matches the rule, and then reports the rule's outputs and counts its collectors.
 */
public class EnforcerClient {

  private final Chooser _chooser;
  private final ComponentMatcher _matcher;
  private final List<CollectorClient> _collectors;
  private final RuleContext _context;

  EnforcerClient(Chooser chooser, ComponentMatcher matcher, List<CollectorClient> collectors, RuleContext context) {
    _chooser = chooser;
    _matcher = matcher;
    _collectors = collectors;
    _context = context;
  }

  /**
   * @return whether the rule matched at the node
   */
  public boolean acceptIgnoringTriggers(Object node) throws InterruptedException {
    if (node == null || !_chooser.accept(node)) {
      return false;
    }
    List<Pending> pending = _matcher.match(node);
    if (pending == null) {
      return false;
    }
    for (Pending p : pending) {
      p.run();
    }
    return true;
  }

  List<CollectorClient> getCollectors() {
    return _collectors;
  }

  RuleContext getContext() {
    return _context;
  }
}
