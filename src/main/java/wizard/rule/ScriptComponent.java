package wizard.rule;

/**
 * A condition written as a script of a user language: it holds when the script leaves a true
 * <code>result</code>. The script sees the node as <code>node</code> and the rule's context as
 * <code>context</code>.
 */
public class ScriptComponent extends PropertyComponent {

  private final String _sCode;

  public ScriptComponent(String sLanguage, String sCode, int iLine) {
    super(sLanguage, iLine);
    _sCode = sCode;
  }

  public String getCode() {
    return _sCode;
  }
}
