package com.ellelia.xtest.dupcode.api;

/**
 * Receives the tokens of the files that a parser tokenizes.
 */
public interface ITokenCollector
{
  /**
   * Adds the token at the end, gives it its index and lookup id, and lets the token handlers of the
   * rules ignore or mark it.
   *
   * @param node what the token was made from (such as a syntax tree node), or null
   */
  void addToken( IDupCodeToken token, Object node );

  /**
   * Puts the token in place of the one with the same index.
   */
  void updateToken( IDupCodeToken token );

  /**
   * Adds the attribute bits to the token with the given key under the rule id.
   */
  void addAttribute( long lTokenKey, String sRuleId, int iAttribute );

  ITokenProvider getTokens();
}
