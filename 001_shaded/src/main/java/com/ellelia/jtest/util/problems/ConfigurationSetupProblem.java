/*
 * Holds configuration error messages as a setup problem of severity 1 under the configuration
 * problem title. Both constructors copy the messages into the problem's own list, so the caller's
 * list can change afterwards, and getErrors returns a new array in insertion order on each call.
 */
package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.LinkedList;
import java.util.List;

/**
 * Problem for configuration (rule set xml) setup problems.
 */
public class ConfigurationSetupProblem extends AbstractSetupProblem {
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "ConfigurationSetupProblem";

  public ConfigurationSetupProblem( List<String> sErrorMessages ) {
    super( SETUP_PROBLEM_TYPE, Messages.Configuration_Problem_Title, 1 );
    _errorMessages.addAll( sErrorMessages );
  }

  public ConfigurationSetupProblem( String sErrorMessage ) {
    super( SETUP_PROBLEM_TYPE, Messages.Configuration_Problem_Title, 1 );
    _errorMessages.add( sErrorMessage );
  }

  @Override
  public String[] getErrors() {
    return _errorMessages.toArray( new String[_errorMessages.size()] );
  }

}
