/*
 * Holds a number written in a rule and prints it without a fraction when it is whole.
 */
package wizard.expr.op;

/**
 * A number written in a rule.
 */
public class Constant extends Value {

  private final Number _value;

  public Constant(Number value) {
    _value = value;
  }

  @Override
  public Number getValue() {
    return _value;
  }

  @Override
  public String toString() {
    // For example 3.0 prints as 3 and 2.5 as 2.5; infinities keep their decimal form.
    double d = _value.doubleValue();
    return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
  }
}
