package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents setup problems associated with licensing of static analysis rules.
 */
public class LicensingSetupProblem extends AbstractSetupProblem {

  /**
   * Messages describing setup problem.
   */
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "LicensingSetupProblem"; 

  /**
   * Constructor
   * @param sType setup problem type (should be unique within Jtest)
   * @param iSeverity severity of setup problem
   * @param sTitle title of setup problem
   * @param sErrorMessage message containing error description
   */
  protected LicensingSetupProblem(String sType, int iSeverity, String sTitle, String sErrorMessage) {
    // Lets subclasses supply their own type id instead of LicensingSetupProblem. The parent takes
    // the title before the severity, the reverse of this signature.
    super(sType, sTitle, iSeverity);
    _errorMessages.add(sErrorMessage);
  }

  /**
   * Constructor
   * @param iSeverity severity of setup problem
   * @param sTitle title of setup problem
   * @param sErrorMessage message containing error description
   */
  public LicensingSetupProblem(int iSeverity, String sTitle, String sErrorMessage) {
    // Always starts with exactly one message, which may be null.
    super(SETUP_PROBLEM_TYPE, sTitle, iSeverity);
    _errorMessages.add(sErrorMessage);
  }
  
  /**
   * Constructor
   * @param iSeverity severity of setup problem
   * @param sTitle title of setup problem
   * @param cErrorMessages messages containing error description
   */
  public LicensingSetupProblem(int iSeverity, String sTitle, Collection<String> cErrorMessages) {
    super(SETUP_PROBLEM_TYPE, sTitle, iSeverity);
    // Copies the collection. A null collection throws NullPointerException, and an empty one
    // yields no errors.
    _errorMessages.addAll(cErrorMessages);
  }
  
  @Override
  public String[] getErrors() {
    return _errorMessages.toArray(new String[_errorMessages.size()]);
  }
}
