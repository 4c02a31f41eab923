/*
 * One author over an inclusive span of declaration lines, ordered so a nested span sorts before
 * the span that encloses it.
 */
package com.ellelia.jtest.scope.authorship;

class AuthorRange implements Comparable<AuthorRange> {
  private final String _sAuthor;
  private final int _iStartLine;
  private final int _iEndLine;
  private final boolean _bPossibleDefault; // Javadoc comment at the beginning of a class

  AuthorRange(boolean bPossibleDefault, String sAuthor, int startLine, int endLine) {
    _bPossibleDefault = bPossibleDefault;
    _sAuthor = sAuthor;
    _iStartLine = startLine;
    _iEndLine = endLine;
  }

  public boolean canBeDefault() {
    return _bPossibleDefault;
  }

  public String getAuthor() {
    return _sAuthor;
  }

  public boolean contains(int iLineNr) {
    if (iLineNr < _iStartLine || iLineNr > _iEndLine) {
      return false;
    }
    return true;
  }

  public int size() {
    // Inclusive count: a span 10-20 has 11 lines.
    return 1 + _iEndLine - _iStartLine;
  }

  @Override
  public int compareTo(AuthorRange authorRange) {
    // On overlap, the range starting inside the other one sorts first
    if (authorRange.contains(_iStartLine)) {
      return -1;
    } else if (contains(authorRange._iStartLine)) {
      return 1;
    } else {
      return Integer.compare(_iStartLine, authorRange._iStartLine);
    }
  }

  @Override
  public String toString() {
    return "AuthorRange{" + getAuthor() + " " + _iStartLine + "-" + _iEndLine + "}";
  }
}
