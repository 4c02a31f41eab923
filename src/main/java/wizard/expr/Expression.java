package wizard.expr;

import wizard.expr.op.BinaryOp;
import wizard.expr.op.Value;

/**
 * The expression of a number condition of a rule.
 */
public class Expression {

  private final Value _expr;

  public Expression(Value expr) {
    _expr = expr;
  }

  public Value getExpr() {
    return _expr;
  }

  /**
   * Whether the value satisfies the expression; a value that is not a number never does.
   */
  public boolean test(Number value) {
    return value != null && _expr instanceof BinaryOp && ((BinaryOp) _expr).test(value);
  }

  @Override
  public String toString() {
    return String.valueOf(_expr);
  }
}
