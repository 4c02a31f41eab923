package com.ellelia.jtest.parser.api.utils.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Captures one or more tokens under its name, joined by single spaces.
 */
class VariableNode extends AbstractExprNode {
  private final String _variableName;

  VariableNode(String variableName) {
    _variableName = variableName;

  }

  public Result consumes(List tokens, Map variableMap)
  {
    List tokensAfterConsumption = new ArrayList(tokens);
    StringBuffer variableValue;

    // The node that follows in the expression decides where the capture ends.
    AbstractExprNode lookAheadNode = getNextNode();

    if (tokens.isEmpty()) {
      return new Result(false, tokensAfterConsumption);
    }

    // grab the first token
    variableValue = new StringBuffer("");
    // The first token is always captured, even if the following node would match it.
    variableValue.append((String)tokensAfterConsumption.remove(0));

    // at end, will just push on all remaining tokens
    if (lookAheadNode == null) {
      while (!tokensAfterConsumption.isEmpty()) {
        variableValue.append(" ").append((String)tokensAfterConsumption.remove(0));
      }
      variableMap.put(_variableName,
                      variableValue.toString());
      return new Result(true, tokensAfterConsumption);
    }

    // Before each further token, the following node is tried on what is left, and the capture ends
    // once that node matches and consumes something. "{ x } end" on "a b end" gives x = "a b" and
    // leaves "end".
    while (!tokensAfterConsumption.isEmpty()) {

      // ok, we need to see if look ahead node consumes
      AbstractExprNode lookAheadNodeWalker = lookAheadNode;
      // The lookahead writes to the shared map, so entries may appear even when the capture goes
      // on.
      Result lookAheadResult =
        lookAheadNodeWalker.consumes(tokensAfterConsumption, variableMap);
      while(lookAheadResult._isMatch) {

        // a match that consumes nothing (e.g. an empty expression) does not end
        // the variable; try the node after it instead

        if (!lookAheadResult._tokens.equals(tokensAfterConsumption)) {

          // the following expression matches, so the variable ends here
          variableMap.put(_variableName, variableValue.toString());
          // Tokens the lookahead consumed are not removed here. The enclosing AndNode matches them
          // again.
          return new Result(true, tokensAfterConsumption);
        }
        // If nothing follows an empty match, the current token is captured and the search goes on.
        lookAheadNodeWalker = lookAheadNodeWalker.getNextNode();
        if (lookAheadNodeWalker == null) {
          break;
        }
        lookAheadResult = lookAheadNodeWalker.consumes(tokensAfterConsumption,
                                                       variableMap);
      }
      variableValue.append(" ").append((String)tokensAfterConsumption.remove(0));
    }

    // at end, will just jam on all remaining tokens
    variableMap.put(_variableName,
                    variableValue.toString());
    return new Result(true, tokensAfterConsumption);
  }

  String toTree(int level)
  {
    StringBuffer result = new StringBuffer("");
    for (int i = 0; i < level; i++) {
      result.append("  ");
    }
    result.append("[Variable Node]'").append(_variableName).append("'\n");
    return result.toString();
  }
}
