package webtool.wizard;

import webtool.errview.ErrorContext;
import wizard.rule.Rule;

/**
 * A violation of a rule that an enforcer reports as an error of its input.
 */
public class WizardError extends ErrorContext {

  private final Rule _rule;

  public WizardError(Rule rule, int iLine, int iLength, String sMessage) {
    super(iLine, iLength, sMessage);
    _rule = rule;
  }

  public Rule getRule() {
    return _rule;
  }
}
