package webtool.wizard;

import java.util.ArrayList;
import java.util.List;

import wizard.rule.NodeComponent;

/**
 * Matches a node against a node of a rule: its conditions, then the nodes of the rule below it (each
 * must be found, or for a negated one must not be). A match gives what it does when the whole rule
 * matches: the outputs and collectors of this node and of the nodes matched below.
 */
final class ComponentMatcher {

  private final NodeComponent _component;
  private final List<ConditionClient> _conditions;
  private final List<NodeClient> _children;
  private final List<OutputClient> _outputs;
  private final List<CollectorClient> _collectors;
  private final RuleContext _context;

  ComponentMatcher(NodeComponent component, List<ConditionClient> conditions, List<NodeClient> children, List<OutputClient> outputs,
                   List<CollectorClient> collectors, RuleContext context) {
    _component = component;
    _conditions = conditions;
    _children = children;
    _outputs = outputs;
    _collectors = collectors;
    _context = context;
  }

  /**
   * @return what the match does, or null when the node does not match
   */
  List<Pending> match(Object node) throws InterruptedException {
    _context.nodes.push(node);
    try {
      if (!conditionsHold(node)) {
        return null;
      }
      List<Pending> pending = new ArrayList<Pending>();
      for (NodeClient child : _children) {
        List<Pending> found = child.search(node);
        if (child.component.isNegated()) {
          if (found != null) {
            return null;
          }
        } else if (found == null) {
          return null;
        } else {
          pending.addAll(found);
        }
      }
      for (OutputClient output : _outputs) {
        pending.add(Pending.output(output, node));
      }
      for (CollectorClient collector : _collectors) {
        pending.add(Pending.collect(collector, node));
      }
      return pending;
    } finally {
      _context.nodes.pop();
    }
  }

  private boolean conditionsHold(Object node) throws InterruptedException {
    if (_conditions.isEmpty()) {
      return true;
    }
    boolean bOr = _component.getLogicComponent().isOr();
    for (ConditionClient condition : _conditions) {
      boolean b = condition.test(node);
      if (bOr && b) {
        return true;
      }
      if (!bOr && !b) {
        return false;
      }
    }
    return !bOr;
  }
}
