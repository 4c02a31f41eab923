package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.standards.dupcode.rules.ScopeTokensMapper;
import com.ellelia.xtest.dupcode.api.TestableInputKey;

import java.util.Set;

/**
 * Token for a scope node. It carries an optional name-definition hash, a scope name and a type
 * hierarchy.
 */
public class ScopeDupCodeToken extends JavaDupCodeToken {

  private static final long serialVersionUID = 1L;
  private int _nameHashCode;

  private Set<String> _hierarchy;
  private String _sScopeName;

  public ScopeDupCodeToken(JtestSourceRange sourceRange, String name, String nameDef, TestableInputKey inputKey) {
    super(inputKey, sourceRange, name);
    // When nameDef is null, the hash stays 0, which getNameHashCode reports as unspecified.
    if (nameDef != null) {
      _nameHashCode = nameDef.hashCode();
    }
    // register this token as a scope node token
    JavaLightTokenUtil.setScopeNodeToken(this);
  }

  public ScopeDupCodeToken(int startLine,
                           int startColumn,
                           int endLine,
                           int endColumn,
                           String name,
                           String nameDef,
                           TestableInputKey inputKey) {
    this(new JtestSourceRange(startLine, startColumn, endLine, endColumn), name, nameDef, inputKey);
  }

  public void setScopeName(String sName) {
    // A null name is ignored, so any earlier scope name is kept.
    if (sName != null) {
      _sScopeName = sName;
    }
  }

  public String getScopeName() {
    return _sScopeName;
  }

  public final void setHierarchy(Set<String> hier) {
    // A null or empty set is ignored and the previous hierarchy is kept. A non-empty set is stored
    // as passed.
    if (hier != null && hier.size() > 0) {
      _hierarchy = hier;
    }
  }

  public final Set<String> getHierarchySet() {
    return _hierarchy;
  }

  /**
   * Returns parent type scope token corresponding to this scope.
   * @param scopeTokensMapper mapper used to look up parent tokens by their keys
   */
  public final ScopeDupCodeToken getTypeScope(ScopeTokensMapper scopeTokensMapper) {
    if (isTypeScope()) {
      return this;
    }
    // A parent key of -1 means there is no parent. The recursion stops at a type scope, at -1, or
    // at a parent that is not a scope token.
    if (this.getParentTokenKey() == -1) {
      return null;
    }

    JavaDupCodeToken parent = scopeTokensMapper.getTokenByKey(this.getParentTokenKey());
    if (parent instanceof ScopeDupCodeToken) {
      return ((ScopeDupCodeToken)parent).getTypeScope(scopeTokensMapper);
    }
    else {
      return null;
    }
  }

  /**
   * @return hash code of name definition, or zero if unspecified
   */
  public final int getNameHashCode() {
    return _nameHashCode;
  }

  /**
   * @return true if this token represents a type scope
   */
  public final boolean isTypeScope() {
    return JavaDupCodeUtil.isTypeScope(this);
  }

  /**
   * @return true if this token represents a method scope
   */
  public final boolean isMethodScope() {
    return JavaDupCodeUtil.isMethodScope(this);
  }
}
