/*
 * Reports that JUnit did not run correctly as a setup problem in the UnitTests category, with the
 * given strings as its error lines.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.Collections;
import java.util.List;

public class JUnitWasNotCorrectlyRunSetupProblem extends AbstractSetupProblem
{
  private static final String _UNIT_TESTS_CATEGORY = "UnitTests";

  private final List<String> _errors;

  public JUnitWasNotCorrectlyRunSetupProblem( List<String> errors )
  {
    super( _UNIT_TESTS_CATEGORY, Messages.JUNIT_WAS_NOT_ABLE, 2 );
    // The list is kept by reference, so getErrors reflects later changes the caller makes to it.
    _errors = errors;
  }

  public JUnitWasNotCorrectlyRunSetupProblem( String sError )
  {
    this( Collections.singletonList( sError ) );
  }

  @Override public String[] getErrors()
  {
    return _errors.toArray( new String[_errors.size()] );
  }
}
