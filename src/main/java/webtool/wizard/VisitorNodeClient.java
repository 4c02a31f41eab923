package webtool.wizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wizard.rule.NodeComponent;

/**
 * A node client that takes the property's nodes as the lookup gives them, filtered by the chooser of
 * the node of the rule. Clients of a language whose nodes form trees search inside them by overriding
 * {@link #visit}.
 */
public abstract class VisitorNodeClient extends NodeClient {

  private final Chooser _chooser;

  protected VisitorNodeClient(NodeComponent nc, RuleCreator creator) {
    super(nc, creator);
    _chooser = ((GenericClientCreator) creator).createChooser(nc);
  }

  @Override
  public void visit(Object node) throws InterruptedException {
    for (Object found : flatten(getNode(node))) {
      if (_chooser.accept(found)) {
        foreach(found);
      }
    }
  }

  @Override
  public boolean directAcceptIgnoringTriggers(Object node) throws InterruptedException {
    boolean bMatched = false;
    for (Object found : flatten(getNode(node))) {
      if (_chooser.accept(found) && accept2(found)) {
        bMatched = true;
      }
    }
    return bMatched;
  }

  private static List<Object> flatten(Object o) {
    List<Object> list = new ArrayList<Object>();
    if (o instanceof Collection) {
      for (Object e : (Collection<?>) o) {
        list.addAll(flatten(e));
      }
    } else if (o != null) {
      list.add(o);
    }
    return list;
  }
}
