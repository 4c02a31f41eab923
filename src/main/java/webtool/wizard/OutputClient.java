package webtool.wizard;

import com.ellelia.util.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wizard.rule.OutputComponent;
import wizard.rule.PropertyComponent;

/**
 * Reports the message of an output of a rule on a matched node: each <code>$name</code> of the message
 * is replaced by what {@link #resolve} gives for it (kept as written when it gives nothing).
 */
public class OutputClient {

  private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)");

  protected final PropertyComponent comp;
  protected final RuleCreator creator;
  private final WizardOutput _output;

  public OutputClient(OutputComponent oc, RuleCreator creator) {
    this(oc, creator, null);
  }

  public OutputClient(OutputComponent oc, RuleCreator creator, WizardOutput output) {
    this.comp = oc;
    this.creator = creator;
    _output = output;
  }

  /**
   * The value of a <code>$</code> name for the node: <code>count</code> of a collector is the number
   * of nodes it counted. Null for any other name.
   */
  protected String resolve(Object node, String sName) throws NoValueException, InterruptedException {
    if (node instanceof CollectorClient && "count".equalsIgnoreCase(sName)) {
      return String.valueOf(((CollectorClient) node).getCount());
    }
    return null;
  }

  /**
   * Reports the message on the node: to the output given at creation, else to the engine's logger.
   */
  public void report(Object node, String sMessage) throws InterruptedException {
    if (_output != null) {
      _output.report(node, sMessage);
    } else {
      AppLogger.firewall(sMessage);
    }
  }

  /**
   * Resolves the message for the node and reports it.
   */
  final void fire(Object node) throws InterruptedException {
    String sTemplate = ((OutputComponent) comp).getMessage();
    Matcher m = VARIABLE.matcher(sTemplate);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String sValue;
      try {
        sValue = resolve(node, m.group(1));
      } catch (NoValueException e) {
        sValue = null;
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(sValue == null ? m.group() : sValue));
    }
    m.appendTail(sb);
    report(node, sb.toString());
  }
}
