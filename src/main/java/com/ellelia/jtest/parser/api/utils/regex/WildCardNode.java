/*
 * Matches any single token and fails only when the input is empty.
 */
package com.ellelia.jtest.parser.api.utils.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WildCardNode extends AbstractExprNode {

  Result consumes(List tokens, Map variableMap)
  {
    if (tokens.isEmpty())
    {
      return new Result(false, new ArrayList());
    }
    List tokensAfterConsumption = new ArrayList(tokens);
    // Removes the first token from a copy, so input [a, b] matches and leaves [b].
    tokensAfterConsumption.remove(0);
    return new Result(true, new ArrayList(tokensAfterConsumption));
  }

  String toTree(int level)
  {
    String result = "";
    for (int i = 0; i < level; i++) {
      result += "  ";
    }
    result +=  "[WildCard Node]'\n";
    return result;
  }
}
