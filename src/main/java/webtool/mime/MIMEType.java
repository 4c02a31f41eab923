/*
 * Holds a MIME type string and compares it with others without regard to case.
 */
package webtool.mime;

/**
 * The type of an input's content, such as <code>text/x-java</code>.
 */
public final class MIMEType {

  private final String _sType;

  public MIMEType(String sType) {
    _sType = sType;
  }

  public String getType() {
    return _sType;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MIMEType && ((MIMEType) o)._sType.equalsIgnoreCase(_sType);
  }

  @Override
  public int hashCode() {
    // Lower-casing makes TEXT/XML and text/xml, which equals treats as equal, hash alike.
    return _sType.toLowerCase().hashCode();
  }

  @Override
  public String toString() {
    return _sType;
  }
}
