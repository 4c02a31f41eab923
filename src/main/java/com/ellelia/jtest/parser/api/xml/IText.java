/*
 * Text run node giving its character data and whether it is only whitespace.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IText extends ITextCharacters {

  public String getData();

  public boolean isWhitespaces();

}
