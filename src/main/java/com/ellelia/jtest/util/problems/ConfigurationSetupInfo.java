/*
 * Holds configuration information messages as a setup problem of severity 0 under the
 * configuration info title. The messages are copied into its own list, and getErrors returns them
 * as a new array in insertion order.
 */
package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.LinkedList;
import java.util.List;

/**
 * Problem for configuration (rule set xml) setup information message.
 */
public class ConfigurationSetupInfo extends AbstractSetupProblem {
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "ConfigurationSetupInfo";

  public ConfigurationSetupInfo( List<String> sErrorMessages ) {
    super( SETUP_PROBLEM_TYPE, Messages.Configuration_Info_Title, 0 );
    _errorMessages.addAll( sErrorMessages );
  }

  @Override
  public String[] getErrors() {
    return _errorMessages.toArray( new String[_errorMessages.size()] );
  }
}
