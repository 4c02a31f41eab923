package wizard.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wizard.expr.Expression;

/**
 * Counts the nodes that the node it stands under matched in one input; when the count satisfies its
 * expression at the end of the input, its outputs are reported (<code>$count</code> is the count).
 */
public class CollectorComponent extends PropertyComponent {

  private final Expression _expr;
  private final List<OutputComponent> _outputs = new ArrayList<OutputComponent>();

  public CollectorComponent(Expression expr, int iLine) {
    super("count", iLine);
    _expr = expr;
  }

  public Expression getExpr() {
    return _expr;
  }

  public List<OutputComponent> getOutputs() {
    return Collections.unmodifiableList(_outputs);
  }

  void addOutput(OutputComponent output) {
    output.setParent(this);
    _outputs.add(output);
  }
}
