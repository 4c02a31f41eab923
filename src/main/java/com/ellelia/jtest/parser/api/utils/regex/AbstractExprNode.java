/*
 * Base of an expression tree whose nodes each try to match a prefix of a token list and report the
 * tokens left in a Result. Children live in _childs and point back through _parent, and
 * getNextNode walks those links to find the node that follows this one in sequence.
 */
package com.ellelia.jtest.parser.api.utils.regex;

import java.util.List;
import java.util.Map;

public abstract class AbstractExprNode {
  List _childs;
  AbstractExprNode _parent = null;
  boolean _ignorePunctuation;
  boolean _ignoreCase;
  
  abstract Result consumes(List tokens, Map variableMap);
  abstract String toTree(int level);

  public String toString() {
    return toTree(0);
  }


  private boolean isLastSibling()
  {
    // Callers must ensure _parent is not null.
    List siblings = _parent._childs;
    if (siblings.indexOf(this) == siblings.size()-1) {
      return true;
    }
    return false;
  }
  
  AbstractExprNode getNextNode() {

    // find the root of the subtree that the current 'atom' is in
    AbstractExprNode walker = this;
    // Climbs past any parent that is not an AndNode, or while this node is its parent's last
    // child. From b in AND(a, OR(AND(b), d), c) it climbs to the OR, stops there, and returns c.
    while (walker._parent != null &&
           (!(walker._parent instanceof AndNode) ||
            walker.isLastSibling())) {
      walker = walker._parent;
    }
      
    // nothing follows the atom in the expression
    if (walker._parent == null) {
      return null;
    }
      
    List siblings = walker._parent._childs;
    return (AbstractExprNode)siblings.get(siblings.indexOf(walker)+1);
  }
}
