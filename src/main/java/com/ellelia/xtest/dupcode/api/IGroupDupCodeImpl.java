package com.ellelia.xtest.dupcode.api;

/**
 * Looks for runs of equal tokens that start at two candidate tokens.
 */
public interface IGroupDupCodeImpl extends IDupCodeImpl
{
  /**
   * @return true when a run may start at the token
   */
  boolean considerDuplicate( long lLightToken );

  int getMinDuplicatedTokens();

  /**
   * @return how many tokens, from the starts on, the duplicate covers; 0 for none
   */
  int countDuplicateTokens( IDupCodeToken start1, IDupCodeToken start2 );

  boolean acceptMatch( IDupCodeToken start1, IDupCodeToken start2, int iDupSize, int iMinDupSize );

  String getViolationMessage( String sContent, IDupCodeToken start, IDupCodeToken end );

  String getChildViolationMessage( IDupCodeToken start, IDupCodeToken end );
}
