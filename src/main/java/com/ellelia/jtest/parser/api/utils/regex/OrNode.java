package com.ellelia.jtest.parser.api.utils.regex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class OrNode extends AbstractExprNode {
  OrNode() {
    _childs = new ArrayList();
  }

  /**
   * Every alternative runs on the same input with no early exit, and all of them write to the
   * shared variable map. The result matches if any alternative matched. The remaining list is the
   * shortest one a matched alternative left, or, when none matched, the shortest one any
   * alternative left; the earlier one wins ties. Matched alternatives leaving 3, 1 and 1 tokens
   * yield the second's list.
   */
  Result consumes(List tokens, Map variableMap) {
    Iterator iter = _childs.iterator();
    List tokensAfterMostConsumption =  new ArrayList(tokens);
    boolean isOrMatch = false;
    while (iter.hasNext()) {
      AbstractExprNode headNode = (AbstractExprNode) iter.next();
      Result result = headNode.consumes(tokens, variableMap);
      List tokensAfterConsumption = result._tokens;
      if (result._isMatch && !isOrMatch) {
        isOrMatch = true;
        tokensAfterMostConsumption = tokensAfterConsumption;
      }
      else if (result._isMatch == isOrMatch && tokensAfterMostConsumption.size() > tokensAfterConsumption.size()) {
        tokensAfterMostConsumption = tokensAfterConsumption;
      }
    }
    return new Result(isOrMatch, new ArrayList(tokensAfterMostConsumption));
  }

  String toTree(int level) {
    StringBuffer result = new StringBuffer("");
    for (int i = 0; i < level; i++) {
      result.append("  ");
    }
    result.append("[OR Node]").append(System.identityHashCode(this)).append(" num of child: ").append(_childs.size()).append('\n');
    for (Iterator iter = _childs.iterator(); iter.hasNext(); ) {
      AbstractExprNode n = (AbstractExprNode) iter.next();
      result.append(n.toTree(level+1));
    }
    return result.toString();
  }
}
