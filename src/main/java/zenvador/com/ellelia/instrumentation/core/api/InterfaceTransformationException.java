package zenvador.com.parasoft.instrumentation.core.api;

/**
 * Indicates that error occured during transformation process.
 */
public class InterfaceTransformationException extends TransformationException {

  /**
   * A more specific TransformationException. Handlers that catch the parent also catch this.
   */
  public InterfaceTransformationException(String message) {
    super(message);
  }

}
