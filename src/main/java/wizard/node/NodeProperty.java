package wizard.node;

/**
 * A property whose values are nodes again (such as <code>Parameters</code> or <code>Body</code>): the
 * way from a node to its related nodes.
 */
public class NodeProperty extends Property {

  public NodeProperty(String sName) {
    super(sName);
  }
}
