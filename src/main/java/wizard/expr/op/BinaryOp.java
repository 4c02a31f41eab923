package wizard.expr.op;

/**
 * A comparison of a node's value with a number of the rule: <code>&gt; 3</code> holds for the values
 * greater than 3. The number is the first operand.
 */
public class BinaryOp extends Value {

  /** The operators, as rules write them. */
  public static final String[] OPERATORS = { ">=", "<=", "==", "!=", ">", "<" };

  private final String _sOperator;
  private final Constant _op1;

  public BinaryOp(String sOperator, Constant op1) {
    boolean bKnown = false;
    for (String s : OPERATORS) {
      bKnown |= s.equals(sOperator);
    }
    if (!bKnown) {
      throw new IllegalArgumentException("Unknown operator " + sOperator);
    }
    _sOperator = sOperator;
    _op1 = op1;
  }

  public Constant getOp1() {
    return _op1;
  }

  public String getOperator() {
    return _sOperator;
  }

  /**
   * Whether the value compares with the number as the operator says.
   */
  public boolean test(Number value) {
    int c = Double.compare(value.doubleValue(), _op1.getValue().doubleValue());
    switch (_sOperator) {
      case ">=": return c >= 0;
      case "<=": return c <= 0;
      case "==": return c == 0;
      case "!=": return c != 0;
      case ">": return c > 0;
      default: return c < 0;
    }
  }

  /**
   * The comparison as the rule writes it.
   */
  @Override
  public Object getValue() {
    return _sOperator + " " + _op1;
  }

  @Override
  public String toString() {
    return String.valueOf(getValue());
  }
}
