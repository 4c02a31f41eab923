/*
 * Decides whether one query of a rule holds on a node. A script condition is run by the
 * application's default scripting language, with the node and the rule context bound. Any other
 * condition reads the node through its lookup, converts the value to a boolean, a number or text,
 * and applies its component's test to that. Negation is applied last, so a negated boolean
 * condition is true when the value is not a boolean.
 */
package webtool.wizard;

import com.ellelia.app.App;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.UserLanguage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import wizard.rule.BooleanComponent;
import wizard.rule.NumberComponent;
import wizard.rule.PropertyComponent;
import wizard.rule.Query;
import wizard.rule.ScriptComponent;
import wizard.rule.StringComponent;

/**
 * Tests one condition of a node of a rule on a node, through the lookup of the condition's property
 * (or the script of a script condition).
 */
final class ConditionClient {

  /**
   * The key under which the application feature holding the scripting manager is fetched.
   */
  static final String SCRIPTING_FEATURE = "com.ellelia.scripting.ScriptingLanguageManager";

  private final Query _query;
  private final Lookup _lookup;
  /**
   * Used only to turn a value into text through the node displayer.
   */
  private final GenericClientCreator _creator;
  private final RuleContext _context;

  ConditionClient(Query query, Lookup lookup, GenericClientCreator creator, RuleContext context) {
    _query = query;
    _lookup = lookup;
    _creator = creator;
    _context = context;
  }

  boolean test(Object node) throws InterruptedException {
    boolean b = holds(node);
    return _query.isNegated() ? !b : b;
  }

  private boolean holds(Object node) throws InterruptedException {
    PropertyComponent pc = _query.getComponent();
    if (pc instanceof ScriptComponent) {
      return script((ScriptComponent) pc, node);
    }
    // The lookup is null for script conditions, which have already returned above.
    Object value = _lookup.lookup(node);
    if (pc instanceof BooleanComponent) {
      Boolean b = toBoolean(value);
      // A missing or non-boolean value never matches, whichever boolean the condition expects.
      return b != null && b.booleanValue() == ((BooleanComponent) pc).getValue();
    }
    if (pc instanceof NumberComponent) {
      return ((NumberComponent) pc).getExpr().test(toNumber(value));
    }
    if (pc instanceof StringComponent) {
      return ((StringComponent) pc).test(toText(value));
    }
    throw new RuleWizardException("Unknown condition " + pc.getName() + " in rule " + _context.getRule().getName());
  }

  private boolean script(ScriptComponent sc, Object node) {
    ScriptingLanguageManager manager = (ScriptingLanguageManager) App.getAppFeature(SCRIPTING_FEATURE);
    UserLanguage language = manager == null ? null : manager.getDefaultLanguage();
    // The script must name no language, or the default language's name ignoring case. Otherwise,
    // or with no manager, the rule fails instead of the condition being false.
    if (language == null || (sc.getName() != null && !sc.getName().equalsIgnoreCase(language.getName()))) {
      throw new RuleWizardException("No scripting language " + (sc.getName() == null ? "" : sc.getName()) + " for the script at line "
          + sc.getLine() + " of rule " + _context.getRule().getName());
    }
    Map<String, Object> bindings = new HashMap<String, Object>();
    bindings.put("node", node);
    bindings.put("context", _context);
    try {
      Object result = language.evaluate(sc.getCode(), bindings);
      if (result instanceof Boolean) {
        return ((Boolean) result).booleanValue();
      }
      if (result instanceof Number) {
        // A number counts as true when it is nonzero, so 0.0 is false and 2 is true. Any other
        // non-null result is true.
        return ((Number) result).doubleValue() != 0;
      }
      return result != null;
    } catch (UserLanguage.ScriptException e) {
      throw new RuleWizardException("The script at line " + sc.getLine() + " of rule " + _context.getRule().getName() + " failed: "
          + e.getMessage(), e);
    }
  }

  private static Boolean toBoolean(Object value) {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof BooleanNodeProvider) {
      return ((BooleanNodeProvider) value).getValue();
    }
    return null;
  }

  private static Number toNumber(Object value) {
    if (value instanceof Number) {
      return (Number) value;
    }
    if (value instanceof NumberNodeProvider) {
      return ((NumberNodeProvider) value).getValue();
    }
    if (value instanceof Collection) {
      // A collection counts as its size, so a list of three nodes gives 3.
      return Integer.valueOf(((Collection<?>) value).size());
    }
    // Text is trimmed before parsing, so " 42 " gives 42.0. Unparsable text and any other value
    // give null.
    String s = value instanceof String ? (String) value : value instanceof StringNodeProvider ? ((StringNodeProvider) value).getValue() : null;
    if (s != null) {
      try {
        return Double.valueOf(s.trim());
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  private String toText(Object value) {
    // Null and collections have no text. Other non-string values are shown as messages show them.
    if (value == null || value instanceof Collection) {
      return null;
    }
    if (value instanceof String) {
      return (String) value;
    }
    if (value instanceof StringNodeProvider) {
      return ((StringNodeProvider) value).getValue();
    }
    return _creator.getNodeDisplayer().getDisplayString(value);
  }
}
