package webtool.wizard;

/**
 * A rule cannot be read, compiled or run.
 */
public class RuleWizardException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public RuleWizardException(String sMessage) {
    super(sMessage);
  }

  public RuleWizardException(String sMessage, Throwable cause) {
    super(sMessage, cause);
  }
}
