/*
 * Matches one literal token against the first input token. It compares case-insensitively when
 * that is set, and removes the token on success.
 */
package com.ellelia.jtest.parser.api.utils.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StringNode extends AbstractExprNode {

  private final String _stringToken;

  StringNode(String stringToken, boolean ignoreCase)
  {
    _stringToken = stringToken;
    _ignoreCase = ignoreCase;
  }

  Result consumes(List tokens, Map variableMap)
  {
    // Works on a copy, so the caller's list is never changed. On failure the copy comes back
    // whole, with no tokens consumed.
    List tokensAfterConsumption = new ArrayList(tokens);
    // Empty input can never match a literal.
    if (tokens.isEmpty()) {
      return new Result(false, tokensAfterConsumption);
    }
    
    String matchToStringToken = (String)tokens.get(0);
    if ((_ignoreCase && _stringToken.equalsIgnoreCase(matchToStringToken)) ||
        (!_ignoreCase && _stringToken.equals(matchToStringToken)))
    {
      tokensAfterConsumption.remove(0);
      return new Result(true, tokensAfterConsumption);
    }
    else
    {
      return new Result(false, tokensAfterConsumption);
    }
  }

  String toTree(int level) {
    StringBuffer result = new StringBuffer("");
    for (int i = 0; i < level; i++) {
      result.append("  ");
    }
    result.append("[String Node]").append(_stringToken).append('\n');
    return result.toString();
  }
}
