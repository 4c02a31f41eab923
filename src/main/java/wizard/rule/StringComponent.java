package wizard.rule;

import java.util.regex.Pattern;

/**
 * A condition on the text of a property of the node: it matches a regular expression (the whole text),
 * or equals a text.
 */
public class StringComponent extends PropertyComponent {

  private final Pattern _pattern;
  private final String _sText;

  /**
   * @param bRegex whether the text is a regular expression
   */
  public StringComponent(String sName, String sText, boolean bRegex, int iLine) {
    super(sName, iLine);
    _sText = sText;
    _pattern = bRegex ? Pattern.compile(sText) : null;
  }

  public String getText() {
    return _sText;
  }

  public boolean test(String sValue) {
    if (sValue == null) {
      return false;
    }
    return _pattern != null ? _pattern.matcher(sValue).matches() : _sText.equals(sValue);
  }
}
