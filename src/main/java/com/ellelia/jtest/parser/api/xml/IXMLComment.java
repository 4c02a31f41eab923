/*
 * Comment node giving its full text and its body, and telling conditional, downlevel-hidden,
 * downlevel-revealed and special-purpose comments apart.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLComment extends IXMLNode {

  public String getComment();

  public String getCommentBody();

  public boolean isConditionalComment();

  public boolean isDownlevelHiddenConditionalComment();

  public boolean isDownlevelRevealedConditionalComment();

  public boolean isSpecialPurposeComment();
}
