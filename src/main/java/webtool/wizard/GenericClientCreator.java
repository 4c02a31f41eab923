package webtool.wizard;

import java.util.ArrayList;
import java.util.List;

import wizard.rule.CollectorComponent;
import wizard.rule.NodeComponent;
import wizard.rule.OutputComponent;
import wizard.rule.Query;
import wizard.rule.Rule;
import wizard.rule.ScriptComponent;

/**
 * Compiles the rules of one language into enforcers, through the factories that the language gives:
 * the lookups of its properties, the choosers of its kinds of node, its node and output clients, and
 * the enforcer that searches an input.
 */
public abstract class GenericClientCreator implements RuleCreator {

  private RuleContext _context;

  public RuleContext getContext() {
    return _context;
  }

  void setContext(RuleContext context) {
    _context = context;
  }

  /**
   * The lookup of the property of that name.
   *
   * @throws IllegalArgumentException when the language has no such property
   */
  public abstract Lookup createLookup(String sName);

  public abstract Chooser createChooser(NodeComponent nc);

  protected abstract NodeClient createNodeClient(NodeComponent nc, Lookup lookup);

  protected abstract OutputClient createOutputClient(OutputComponent oc, WizardOutput output);

  protected abstract OutputClient createOutputClient(OutputComponent oc);

  protected abstract SingleEnforcer create(EnforcerClient client);

  public abstract NodeDisplayer getNodeDisplayer();

  public abstract NodeComparator getNodeComparator();

  public abstract WizardEnforcer getEnforcer();

  /**
   * The enforcer of the rule, whose context must be set.
   */
  final SingleEnforcer compile(Rule rule) {
    NodeComponent root = rule.getRuleFragment().getRoot();
    List<CollectorClient> collectors = new ArrayList<CollectorClient>();
    ComponentMatcher matcher = matcher(root, collectors);
    return create(new EnforcerClient(createChooser(root), matcher, collectors, _context));
  }

  private ComponentMatcher matcher(NodeComponent nc, List<CollectorClient> allCollectors) {
    List<ConditionClient> conditions = new ArrayList<ConditionClient>();
    for (Query query : nc.getLogicComponent().getConditions()) {
      Lookup lookup = query.getComponent() instanceof ScriptComponent ? null : createLookup(query.getComponent().getName());
      conditions.add(new ConditionClient(query, lookup, this, _context));
    }
    List<NodeClient> children = new ArrayList<NodeClient>();
    for (NodeComponent child : nc.getChildren()) {
      NodeClient client = createNodeClient(child, createLookup(child.getProperty().getName()));
      client.setMatcher(matcher(child, allCollectors));
      children.add(client);
    }
    List<OutputClient> outputs = new ArrayList<OutputClient>();
    for (OutputComponent oc : nc.getOutputs()) {
      outputs.add(createOutputClient(oc));
    }
    List<CollectorClient> collectors = new ArrayList<CollectorClient>();
    for (CollectorComponent cc : nc.getCollectors()) {
      List<OutputClient> collectorOutputs = new ArrayList<OutputClient>();
      for (OutputComponent oc : cc.getOutputs()) {
        collectorOutputs.add(createOutputClient(oc));
      }
      CollectorClient collector = new CollectorClient(cc, collectorOutputs);
      collectors.add(collector);
      allCollectors.add(collector);
    }
    return new ComponentMatcher(nc, conditions, children, outputs, collectors, _context);
  }
}
