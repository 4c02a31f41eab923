/*
 * Abstract base for whitespace token leaves. It stores a name set through setName and returns that
 * name from toString; the name is null until setName is called.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXWhitespaces;

public abstract class XWhitespaces extends XASTNode implements IExtendedTokenLeaf, ITokenOnLine, IXWhitespaces {
  private String _name;

  XWhitespaces(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }

  public final void setName(String name) {
    _name = name;
  }

  private String getWhitespaceName() {
    return _name;
  }

  @Override
  public String toString() {
    return getWhitespaceName();
  }
}
