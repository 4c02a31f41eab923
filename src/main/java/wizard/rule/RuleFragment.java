package wizard.rule;

/**
 * The tree of nodes of a rule, under its top node.
 */
public class RuleFragment {

  private final Rule _rule;
  private final NodeComponent _root;

  RuleFragment(Rule rule, NodeComponent root) {
    _rule = rule;
    _root = root;
    root.setRuleFragment(this);
  }

  public Rule getRule() {
    return _rule;
  }

  public NodeComponent getRoot() {
    return _root;
  }
}
