package webtool.errview;

/**
 * An error found in an input: where (line and length) and what.
 */
public class ErrorContext {

  private final SourceRange _range;
  private final String _sMessage;

  public ErrorContext(int iLine, int iLength, String sMessage) {
    _range = new SourceRange(iLine, iLength);
    _sMessage = sMessage;
  }

  public SourceRange getSourceRange() {
    return _range;
  }

  public String getMessage() {
    return _sMessage;
  }

  @Override
  public String toString() {
    return _range.getLine() + ": " + _sMessage;
  }

  /**
   * A line of the input and the length of the text that the error is about.
   */
  public static final class SourceRange {
    private final int _iLine;
    private final int _iLength;

    SourceRange(int iLine, int iLength) {
      _iLine = iLine;
      _iLength = iLength;
    }

    public int getLine() {
      return _iLine;
    }

    public int getLength() {
      return _iLength;
    }
  }
}
