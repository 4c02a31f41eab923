/*
 * Newline node sorted by line-ending convention; each of the three distinct codes has a predicate.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLNewLine extends ITextCharacters {

  /**
   * The Windows, Unix and classic Mac conventions end lines with CRLF, LF and CR.
   */
  public final static int WIN_NEWLINE = 1;
  public final static int UNIX_NEWLINE = 2;
  public final static int MAC_NEWLINE = 3;

  public boolean isWin();

  public boolean isUnix();

  public boolean isMac();
}
