package wizard.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import wizard.node.AnyNode;
import wizard.node.NodeProperty;

/**
 * A node of a rule: the kinds of node it takes, the property it is reached through from the node above
 * (none for the top node of the rule), whether it is searched only among the property's nodes
 * (direct) or also inside them (indirect), whether it must be absent, its conditions, the nodes
 * below it, its outputs and its collectors.
 */
public class NodeComponent extends PropertyComponent {

  private final Vector<AnyNode> _types;
  private final NodeProperty _property;
  private final boolean _bIndirect;
  private final boolean _bNegated;
  private final LogicComponent _logic = new LogicComponent();
  private final List<NodeComponent> _children = new ArrayList<NodeComponent>();
  private final List<OutputComponent> _outputs = new ArrayList<OutputComponent>();
  private final List<CollectorComponent> _collectors = new ArrayList<CollectorComponent>();
  private RuleFragment _fragment;

  public NodeComponent(Vector<AnyNode> types, NodeProperty property, boolean bIndirect, boolean bNegated, int iLine) {
    super(property == null ? null : property.getName(), iLine);
    _types = types;
    _property = property;
    _bIndirect = bIndirect;
    _bNegated = bNegated;
  }

  public Vector<AnyNode> getTypes() {
    return _types;
  }

  public NodeProperty getProperty() {
    return _property;
  }

  public boolean isIndirect() {
    return _bIndirect;
  }

  /**
   * Whether the rule asks that no such node be there.
   */
  public boolean isNegated() {
    return _bNegated;
  }

  public LogicComponent getLogicComponent() {
    return _logic;
  }

  public List<NodeComponent> getChildren() {
    return Collections.unmodifiableList(_children);
  }

  public List<OutputComponent> getOutputs() {
    return Collections.unmodifiableList(_outputs);
  }

  public List<CollectorComponent> getCollectors() {
    return Collections.unmodifiableList(_collectors);
  }

  public RuleFragment getRuleFragment() {
    return _fragment;
  }

  void setRuleFragment(RuleFragment fragment) {
    _fragment = fragment;
    for (NodeComponent child : _children) {
      child.setRuleFragment(fragment);
    }
  }

  void addCondition(Query query) {
    query.getComponent().setParent(this);
    _logic.add(query);
  }

  void addChild(NodeComponent child) {
    child.setParent(this);
    _children.add(child);
  }

  void addOutput(OutputComponent output) {
    output.setParent(this);
    _outputs.add(output);
  }

  void addCollector(CollectorComponent collector) {
    collector.setParent(this);
    _collectors.add(collector);
  }
}
