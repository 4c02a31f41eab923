/*
 * Immutable value holding a node's start and end line with their offsets. equals and hashCode both
 * use all four values, so equal locations can serve as hash keys.
 */
package com.ellelia.jtest.parser;

import com.ellelia.jtest.parser.api.INodeLocation;

public final class NodeLocation implements INodeLocation {

  private final int _startLine;
  private final int _startLineOffset;
  private final int _endLine;
  private final int _endLineOffset;

  public NodeLocation(int startLine, int startLineOffset, int endLine, int endLineOffset) {
    _startLine = startLine;
    _startLineOffset = startLineOffset;
    _endLine = endLine;
    _endLineOffset = endLineOffset;
  }

  public int getStartLine() {
    return _startLine;
  }

  public int getStartLineOffset() {
    return _startLineOffset;
  }

  public int getEndLine() {
    return _endLine;
  }

  public int getEndLineOffset() {
    return _endLineOffset;
  }

  @Override
  public int hashCode() {
    // Folds the four fields with multiplier 37 from seed 17; e.g. (1,0,1,5) gives 630, 23310,
    // 862471, then 31911432.
    int hashCode = 17;
    hashCode = 37 * hashCode + _startLine;
    hashCode = 37 * hashCode + _startLineOffset;
    hashCode = 37 * hashCode + _endLine;
    hashCode = 37 * hashCode + _endLineOffset;
    return hashCode;
  }

  @Override
  public boolean equals(Object obj) {
    NodeLocation loc;
    // Any object that is not a NodeLocation is unequal, including null and other INodeLocation
    // implementations.
    if (obj instanceof NodeLocation) {
      loc = (NodeLocation) obj;
    }
    else {
      return false;
    }
    if (getStartLine() == loc.getStartLine() && getStartLineOffset() == loc.getStartLineOffset()
        && getEndLine() == loc.getEndLine() && getEndLineOffset() == loc.getEndLineOffset()) {
      return true;
    }
    return false;
  }

}
