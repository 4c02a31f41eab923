package webtool.wizard;

import java.util.ArrayList;
import java.util.List;

import wizard.rule.NodeComponent;

/**
 * Searches, from a node matched by the node of the rule above, the nodes that a node of the rule
 * reaches through its property: among the property's nodes only (direct), or anywhere inside them too
 * (indirect). Each node found is handed to {@link #foreach} (indirect) or {@link #accept2} (direct),
 * which match it against the conditions and nodes of the rule below.
 */
public abstract class NodeClient {

  protected final NodeComponent component;
  protected boolean indirect;
  protected final RuleCreator creator;

  private ComponentMatcher _matcher;
  private List<Pending> _found;

  protected NodeClient(NodeComponent nc, RuleCreator creator) {
    this.component = nc;
    this.creator = creator;
    this.indirect = nc.isIndirect();
  }

  /**
   * The nodes of the property of the node (a node, a list of them, or null).
   */
  public abstract Object getNode(Object node);

  /**
   * Searches anywhere inside the property's nodes, handing each node of the right kind to
   * {@link #foreach}.
   */
  public abstract void visit(Object node) throws InterruptedException;

  /**
   * Searches among the property's nodes only, handing each node of the right kind to {@link #accept2}.
   *
   * @return whether one matched
   */
  public abstract boolean directAcceptIgnoringTriggers(Object node) throws InterruptedException;

  /**
   * Matches a node found by an indirect search.
   */
  public void foreach(Object node) throws InterruptedException {
    accept2(node);
  }

  /**
   * Matches a node found: whether it satisfies the node of the rule (its conditions and the nodes
   * below it).
   */
  public boolean accept2(Object node) throws InterruptedException {
    List<Pending> pending = _matcher.match(node);
    if (pending == null) {
      return false;
    }
    if (_found == null) {
      _found = new ArrayList<Pending>();
    }
    _found.addAll(pending);
    return true;
  }

  void setMatcher(ComponentMatcher matcher) {
    _matcher = matcher;
  }

  /**
   * What the matches found from the node do, or null when none matched.
   */
  final List<Pending> search(Object parent) throws InterruptedException {
    List<Pending> saved = _found;
    _found = null;
    try {
      if (indirect) {
        visit(parent);
      } else {
        directAcceptIgnoringTriggers(parent);
      }
      return _found;
    } finally {
      _found = saved;
    }
  }
}
