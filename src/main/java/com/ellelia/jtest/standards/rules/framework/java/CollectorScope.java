package com.ellelia.jtest.standards.rules.framework.java;

/**
 * How long a collector keeps its nodes: LOCAL is emptied after each visit of its node, GLOBAL lasts the run.
 */
public final class CollectorScope {

  private CollectorScope() {
  }

  public enum Scope {
    LOCAL, GLOBAL;

    public boolean isLOCAL() {
      return this == LOCAL;
    }

    public boolean isGLOBAL() {
      return this == GLOBAL;
    }
  }
}
