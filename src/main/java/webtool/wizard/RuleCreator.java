package webtool.wizard;

/**
 * What the clients of a rule see of the creator that compiles them.
 */
public interface RuleCreator {

  /**
   * The context of the rule being compiled (and that its clients then run in).
   */
  RuleContext getContext();
}
