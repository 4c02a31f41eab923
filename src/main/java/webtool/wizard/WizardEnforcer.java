package webtool.wizard;

/**
 * An enforcer of the rules of one language.
 */
public interface WizardEnforcer {

  /**
   * The name of the language (such as <code>Java</code>).
   */
  String getName();
}
