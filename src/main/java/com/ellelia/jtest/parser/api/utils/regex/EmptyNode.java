/*
 * Matches every time and consumes nothing; the parser builds it for the $ token, so the branch
 * holding it becomes optional.
 */
package com.ellelia.jtest.parser.api.utils.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class EmptyNode extends AbstractExprNode {
  Result consumes(List tokens, Map variableMap) {
    return new Result(true, new ArrayList(tokens));
  }
  
  String toTree(int level) {
    StringBuffer result = new StringBuffer("");
    for (int i = 0; i < level; i++) {
      result.append("  ");
    }
    result.append("[Empty Node]").append("'\n");
    return result.toString();
  }
}
