package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Setup problem reporting licensing errors.
 */
public class LicensingSetupProblem extends AbstractSetupProblem {
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "LicensingSetupProblem";

  /**
   * Lets subclasses supply their own problem type. Note the parameter order: severity comes before
   * title here, while the superclass takes title first.
   */
  protected LicensingSetupProblem( String sType, int iSeverity, String sTitle, String sErrorMessage ) {
    super( sType, sTitle, iSeverity );
    _errorMessages.add( sErrorMessage );
  }

  /**
   * @param iSeverity the error severity
   * @param sTitle the title
   * @param sErrorMessage error message
   */
  public LicensingSetupProblem( int iSeverity, String sTitle, String sErrorMessage ) {
    // All public constructors report under the fixed "LicensingSetupProblem" type.
    super( SETUP_PROBLEM_TYPE, sTitle, iSeverity );
    _errorMessages.add( sErrorMessage );
  }

  /**
   * @param iSeverity the error severity
   * @param sTitle the title
   * @param cErrorMessages the error messages
   */
  public LicensingSetupProblem( int iSeverity, String sTitle, Collection<String> cErrorMessages ) {
    super( SETUP_PROBLEM_TYPE, sTitle, iSeverity );
    // The collection is copied, so any Collection type is accepted and later changes to it are not
    // seen.
    _errorMessages.addAll( cErrorMessages );
  }

  /**
   * Get full error list.
   * @return error messages list
   */
  @Override
  public String[] getErrors() {
    return _errorMessages.toArray( new String[_errorMessages.size()] );
  }
}
