package zenvador.com.parasoft.instrumentation.core.api;

/**
 * Indicates that error occured during transformation process.
 */
public class TransformationException extends Exception {

  /**
   * A checked exception, so callers must handle or declare transformation failures.
   */
  public TransformationException(String message) {
    super(message);
  }

}
