package webtool.wizard;

import java.util.Stack;

import wizard.rule.OutputComponent;
import wizard.rule.Rule;

/**
 * The context that the clients of one rule run in: the rule, and the nodes matched on the way from the
 * top node of the rule down to the node being tested (the last one on top).
 */
public class RuleContext {

  protected final Stack<Object> nodes = new Stack<Object>();

  private final Rule _rule;
  private final RuleEnforcer _ruleEnforcer;
  private final GenericEnforcer _enforcer;

  public RuleContext(Rule rule, RuleEnforcer ruleEnforcer, GenericEnforcer enforcer) {
    _rule = rule;
    _ruleEnforcer = ruleEnforcer;
    _enforcer = enforcer;
  }

  public Rule getRule() {
    return _rule;
  }

  /**
   * Reports the message on the node as an output of the rule would (used by scripts).
   */
  public void reportAsOutput(String sMessage, Object node) {
    OutputClient client = _enforcer.creator.createOutputClient(new OutputComponent(sMessage, 0));
    try {
      client.report(node, sMessage);
    } catch (InterruptedException e) {
      throw new VisitorException(e);
    }
  }
}
