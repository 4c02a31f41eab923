/*
 * Adds to the dup-code token its own scope object and a parent token key, plus accessors that keep
 * a scope id and a label flag inside the packed light-token value.
 */
package com.ellelia.jtest.standards.dupcode;

import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.dupcode.api.DupCodeToken;
import com.ellelia.xtest.dupcode.api.TestableInputKey;

public class JavaDupCodeToken extends DupCodeToken {

  private static final long serialVersionUID = 1L;
  private final JavaDupCodeScope _scope;
  /**
   * Stays -1 until setParentTokenKey is called.
   */
  private long _parentTokenKey = -1L;

  public JavaDupCodeToken(TestableInputKey inputKey, ISourceRange sposition, String text) {
    super(inputKey, sposition, text);
    _scope = new JavaDupCodeScope();
  }

  public JavaDupCodeScope getScope() {
    return _scope;
  }

  public void setParentTokenKey(long parentTokenKey) {
    _parentTokenKey = parentTokenKey;
  }

  public long getParentTokenKey() {
    return _parentTokenKey;
  }

  /**
   * Reads bits 16 to 23 of the light-token flags as a signed byte, so stored ids above 127 read
   * back negative, e.g. 200 gives -56.
   */
  public final int getTokenScopeId() {
    return JavaLightTokenUtil.getTokenScopeId(getLightToken());
  }

  /**
   * Only the low 8 bits of scopeId are kept; the other flags stay unchanged.
   */
  public final void setNodeScopeId(int scopeId) {
    JavaLightTokenUtil.setScopeId(this, scopeId);
  }

  public final void setIsLabel(boolean bIsLabel) {
    JavaDupCodeUtil.setLabelFlag(this, bIsLabel);
  }

  public final boolean isLabel() {
    return JavaDupCodeUtil.isLabelFlagSet(this);
  }

}
