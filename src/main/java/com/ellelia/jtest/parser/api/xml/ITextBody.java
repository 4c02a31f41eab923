/*
 * Groups text-character nodes and reports whether the text is only whitespace or script text.
 */
package com.ellelia.jtest.parser.api.xml;

public interface ITextBody extends IXMLNode {

  public ITextCharacters[] getTextCharacters();

  public boolean isWhitespaces();

  public boolean isScriptText();
}
