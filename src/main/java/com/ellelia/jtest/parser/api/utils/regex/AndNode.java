/*
 * A sequence node: its children must match in order, and each child gets the tokens the previous
 * one left.
 */
package com.ellelia.jtest.parser.api.utils.regex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AndNode extends AbstractExprNode {
  AndNode() {
    _childs = new ArrayList();
  }

  Result consumes(List tokens, Map variableMap) {
    AbstractExprNode headNode;
    Iterator iter = _childs.iterator();
    List tokensAfterConsumption = null;
    // With no children the loop never runs, so the node matches and consumes nothing.
    while (iter.hasNext()) {
      headNode = (AbstractExprNode) iter.next();
      Result result = headNode.consumes(tokens, variableMap);
      tokensAfterConsumption = result._tokens;
      if (!result._isMatch) {
        // Here tokens already holds what the earlier children left, so a failure reports the input
        // from the failing child on, not the original input.
        return new Result(false, new ArrayList(tokens));
      }
      tokens = tokensAfterConsumption;
    }
    return new Result(true, new ArrayList(tokens));
  }

  String toTree(int level) {
    StringBuffer result = new StringBuffer("");
    for (int i = 0; i < level; i++) {
      result.append("  ");
    }
    // Each level adds two spaces of indent. The identity hash tells apart nodes that would
    // otherwise print the same.
    result.append("[AND Node]").append(System.identityHashCode(this)).append(" num of child: ").append(_childs.size()).append('\n');

    AbstractExprNode n;
    for (Iterator iter = _childs.iterator(); iter.hasNext(); ) {
      n = (AbstractExprNode) iter.next();
      result.append(n.toTree(level+1));
    }
    return result.toString();
  }
}
