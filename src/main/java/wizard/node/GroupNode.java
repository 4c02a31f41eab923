package wizard.node;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A name of the dictionary that stands for several kinds of node (such as <code>Constant</code> for
 * every kind of constant).
 */
public class GroupNode extends AnyNode {

  private final Vector<AnyNode> _children = new Vector<AnyNode>();

  public GroupNode(String sName) {
    super(sName);
  }

  void add(AnyNode child) {
    _children.add(child);
  }

  public Enumeration<AnyNode> getChildren() {
    return _children.elements();
  }
}
