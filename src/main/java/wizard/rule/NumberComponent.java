package wizard.rule;

import wizard.expr.Expression;

/**
 * A condition that a number property of the node satisfies a comparison. A property whose value is a
 * list of nodes counts as the number of its nodes.
 */
public class NumberComponent extends PropertyComponent {

  private final Expression _expr;

  public NumberComponent(String sName, Expression expr, int iLine) {
    super(sName, iLine);
    _expr = expr;
  }

  public Expression getExpr() {
    return _expr;
  }
}
