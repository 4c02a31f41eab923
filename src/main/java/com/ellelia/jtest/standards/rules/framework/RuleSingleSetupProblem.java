/*
 * Setup problem with a fixed type and message, a severity, and a list of distinct error strings.
 * Problems with the same setup-problem key can be merged through add, which pools their errors and
 * keeps the higher severity. getErrors then reports the pooled errors as one joined string.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.common.UObject;
import com.ellelia.xtest.common.problems.AbstractSetupProblem;
import com.ellelia.xtest.common.problems.IMergableSetupResult;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Single problem encountered in Jtest during setup phase.
 */
public class RuleSingleSetupProblem extends JtestError implements IMergableSetupResult {
  // helper constants

  public static final String TYPE_INCOMPATIBLE_SOURCE_LEVEL = "IncompatibleSourceLevel"; //$NON-NLS-1$

  public static final String TYPE_RULE_PARAMETERIZATION_NOT_COMPLETE = "RuleParameterizationNotComplete"; //$NON-NLS-1$

  /**
   * Not final, because a merge in add can raise it.
   */
  private int _severity;
  private final String _sMessage;

  private final String _sType;

  private final List<String> _errorsList = new ArrayList<>();

  public RuleSingleSetupProblem( String sType, String sMessage, int severity ) {
    _severity = severity;
    _sMessage = sMessage;
    _sType = sType;
  }

  /** Adds the error unless it is already present. */
  public void addError( String sError ) {
    // List.contains compares with equals, so a repeated error is kept once at its first position;
    // the check is a linear scan of the list.
    if (!_errorsList.contains(sError)) {
      _errorsList.add(sError);
    }
  }

  /** @see IMergableSetupResult#add(ISetupResult) */
  public boolean add( ISetupResult result ) {
    if (!(result instanceof RuleSingleSetupProblem)) {
      return false;
    }
    // Problems with different keys stay separate, and false tells the caller the merge was refused
    // with nothing in this object changed.
    if (!UObject.equals(AbstractSetupProblem.getSetupProblemKey(this), AbstractSetupProblem.getSetupProblemKey(result))) {
      return false;
    }

    // Only errors and severity are merged; this problem's message and type stay as they were.
    for (String sError : ((RuleSingleSetupProblem)result)._errorsList) {
      addError(sError);
    }

    if (AbstractSetupProblem.isHigherSeverity(result.getSeverity(), getSeverity())) {
      _severity = result.getSeverity();
    }

    return true;
  }

  /**
   * Returns all errors joined into a single comma-separated entry, or an empty array if there are none.
   */
  public String[] getErrors() {
    // Example: errors "a" and "b" give a one-element array holding "a, b", while with no errors
    // the shared empty array is returned.
    StringBuffer sb = new StringBuffer();
    for (String sError : _errorsList) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(sError);
    }

    String sError = sb.toString();
    if (UString.isNonEmptyString(sError)) {
      return new String[] {
                           sError
      };
    }
    return _EMPTY;
  }

  /** @see ISetupResult#getMessage() */
  public String getMessage() {
    return _sMessage;
  }

  /** @see ISetupResult#getSeverity() */
  public int getSeverity() {
    return _severity;
  }

  /** @see ISetupResult#getType() */
  public String getType() {
    return _sType;
  }

  private static final String[] _EMPTY = new String[0];
}
