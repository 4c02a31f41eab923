package com.ellelia.jtest.standards.rules.framework.java;

/**
 * The results a node checker may give.
 */
public interface ICheckerType {
  CheckType.CType TRUE = CheckType.CType.TRUE;

  CheckType.CType FALSE = CheckType.CType.FALSE;

  CheckType.CType DONT_CARE = CheckType.CType.DONT_CARE;

  CheckType.CType TRUE_AND_SKIP = CheckType.CType.TRUE_AND_SKIP;

  /**
   * Node attributes under which checkers store the errors that the default displays report.
   */
  String ERROR = "ERROR"; //$NON-NLS-1$

  String ERRORS = "ERRORS"; //$NON-NLS-1$
}
