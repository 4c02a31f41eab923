package com.ellelia.jtest.standards.rules.framework.java;

/**
 * The scopes a collector may have.
 */
public interface ICollectorScope {
  CollectorScope.Scope LOCAL_SCOPE = CollectorScope.Scope.LOCAL;

  CollectorScope.Scope GLOBAL_SCOPE = CollectorScope.Scope.GLOBAL;
}
