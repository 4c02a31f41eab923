package com.ellelia.jtest.standards.rules.framework.java;

/**
 * The result of a node check. FALSE stops the chain, TRUE lets it go on, TRUE_AND_SKIP accepts the node and stops
 * looking at further candidates, DONT_CARE neither passes nor fails.
 */
public final class CheckType {

  private CheckType() {
  }

  public enum CType {
    TRUE, FALSE, DONT_CARE, TRUE_AND_SKIP;

    /**
     * @return true for TRUE and TRUE_AND_SKIP (both accept the node)
     */
    public boolean isTrue() {
      return this == TRUE || this == TRUE_AND_SKIP;
    }

    public boolean isFalse() {
      return this == FALSE;
    }

    public boolean isDontCare() {
      return this == DONT_CARE;
    }

    public boolean isTrueAndSkip() {
      return this == TRUE_AND_SKIP;
    }
  }
}
