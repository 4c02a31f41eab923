package wizard.expr.op;

/**
 * A value of an expression of a rule.
 */
public abstract class Value {

  public abstract Object getValue();
}
