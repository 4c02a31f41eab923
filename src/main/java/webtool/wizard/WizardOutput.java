package webtool.wizard;

/**
 * Where the reports of an output go when the output client itself does not take them.
 */
public interface WizardOutput {

  void report(Object node, String sMessage) throws InterruptedException;
}
