package webtool.wizard;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import webtool.mime.MIMEType;
import wizard.rule.Rule;
import wizard.rule.RuleFile;

/**
 * The enforcer of the rules of one language. Rule objects (rule files or rules) are added, then
 * {@link #bootstrap} compiles each through the language's creator into one {@link SingleEnforcer}; a rule
 * that cannot be read or compiled is refused with its reason and the others go on.
 */
public abstract class GenericEnforcer implements WizardEnforcer {

  protected GenericClientCreator creator;
  protected Rule[] rules = new Rule[0];
  protected Vector ruleObjects = new Vector();

  private SingleEnforcer[] _enforcers = new SingleEnforcer[0];
  private Rule _currentRule;
  private final Engine _engine;
  private final RuleEnforcer _ruleEnforcer;

  protected GenericEnforcer(Engine engine, RuleEnforcer ruleEnforcer) {
    _engine = engine;
    _ruleEnforcer = ruleEnforcer;
  }

  @SuppressWarnings("unchecked")
  public void addRuleObject(Object ruleObject) {
    ruleObjects.add(ruleObject);
  }

  /**
   * Forgets the rule objects and the compiled rules.
   */
  public void reset() {
    ruleObjects.clear();
    rules = new Rule[0];
    _enforcers = new SingleEnforcer[0];
    _currentRule = null;
  }

  /**
   * Compiles the rule objects: afterwards the rules and the enforcers stand at the same indexes.
   */
  public void bootstrap() {
    List<Rule> compiled = new ArrayList<Rule>();
    List<SingleEnforcer> enforcers = new ArrayList<SingleEnforcer>();
    for (Object ruleObject : ruleObjects) {
      Rule rule = null;
      try {
        if (ruleObject instanceof RuleFile) {
          rule = ((RuleFile) ruleObject).getRule();
        } else if (ruleObject instanceof Rule) {
          rule = (Rule) ruleObject;
        } else {
          throw new RuleWizardException("Not a rule: " + ruleObject);
        }
        setCurrentRule(rule);
        creator.setContext(createRuleContext(rule, _ruleEnforcer, this));
        enforcers.add(creator.compile(rule));
        compiled.add(rule);
      } catch (RuleWizardException e) {
        AppLogger.firewall(e.getMessage());
      } catch (IllegalArgumentException e) {
        // an unknown property or kind of node of the language
        AppLogger.firewall("Cannot compile rule: " + ruleObject + ". " + e.getMessage());
      } finally {
        setCurrentRule(null);
        creator.setContext(null);
      }
    }
    rules = compiled.toArray(new Rule[compiled.size()]);
    _enforcers = enforcers.toArray(new SingleEnforcer[enforcers.size()]);
  }

  protected SingleEnforcer[] getEnforcers() {
    return _enforcers;
  }

  public Rule getCurrentRule() {
    return _currentRule;
  }

  public void setCurrentRule(Rule rule) {
    _currentRule = rule;
  }

  public RuleContext createRuleContext(Rule rule, RuleEnforcer ruleEnforcer, GenericEnforcer enforcer) {
    return new RuleContext(rule, ruleEnforcer, enforcer);
  }

  public abstract boolean accepts(ToolUsable usable, MIMEType type);

  /**
   * Runs every compiled rule over the input.
   *
   * @return true
   */
  public boolean apply(ToolUsable usable, BatchContext bc) throws InterruptedException {
    SingleEnforcer[] enforcers = getEnforcers();
    for (int i = 0; i < enforcers.length; i++) {
      setCurrentRule(rules[i]);
      try {
        enforcers[i].search(usable);
        enforcers[i].doCollectors();
      } finally {
        enforcers[i].clearAllNodeReferences();
        enforcers[i].reset();
        setCurrentRule(null);
      }
    }
    return true;
  }
}
