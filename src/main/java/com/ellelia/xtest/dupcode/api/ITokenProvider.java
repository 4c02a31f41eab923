package com.ellelia.xtest.dupcode.api;

/**
 * The tokens of a run, by index, with the attributes that rules gave them.
 */
public interface ITokenProvider
{
  int size();

  IDupCodeToken get( int iIndex );

  /**
   * @return the token <code>iOffset</code> places after <code>start</code> (skipping the tokens
   *         that the rule of this view ignores), or the last token when there are fewer
   */
  IDupCodeToken get( IDupCodeToken start, int iOffset );

  long getLightToken( int iIndex );

  /**
   * Adds the attribute bits to the token under the rule id.
   */
  void addAttribute( int iIndex, String sRuleId, int iAttribute );

  /**
   * @return true when all bits of the attribute are set on the token under the rule id
   */
  boolean hasAttribute( int iIndex, String sRuleId, int iAttribute );
}
