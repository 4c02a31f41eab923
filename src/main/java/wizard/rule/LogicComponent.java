package wizard.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The conditions of a node of a rule: all must hold, or (for an <code>or</code> logic) any one.
 */
public class LogicComponent {

  private final List<Query> _conditions = new ArrayList<Query>();
  private boolean _bOr;

  public Collection<Query> getConditions() {
    return Collections.unmodifiableList(_conditions);
  }

  void add(Query query) {
    _conditions.add(query);
  }

  public boolean isOr() {
    return _bOr;
  }

  void setOr(boolean bOr) {
    _bOr = bOr;
  }
}
