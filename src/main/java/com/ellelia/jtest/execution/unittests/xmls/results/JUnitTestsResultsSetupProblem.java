/*
 * Reports missing JUnit test-info data as a setup problem whose title and error lines depend on
 * which problem type is passed in.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.Collection;

public class JUnitTestsResultsSetupProblem extends AbstractSetupProblem {

  private final Collection<String> _sProjectsNames;
  private final ESetupProblemType  _setupProblemType;

  private static final String UT_XML_RESULTS_PROCESSING_ENABLED_OPTION = "jtest.unittest.xml.results.processing.enabled=true";
  private static final String SETUP_PROBLEM_TYPE = "JUnitTestsResultsSetupProblem";

  /**
   * Each constant supplies a title, which the constructor reads once, and turns the stored project
   * names into error lines on every getErrors call.
   */
  public enum ESetupProblemType {
    MISSING_JTEST_AGENT {
      @Override
      String[] getError(Collection<String> sProjectNames) {
        // The project names are ignored here: this type always yields one fixed localized message.
        return new String[] { Messages.JUNIT_TEST_INFO_DATA_AGENT_HASNOT_BEEN_USED_MESSAGE };
      }

      @Override
      String getTitle() {
        return Messages.JUNIT_TEST_INFO_DATA_AGENT_HASNOT_BEEN_USED_TITLE;
      }
    },
    MISSING_TEST_INFO_DATA {
      @Override
      String[] getError(Collection<String> sProjectNames) {
        // Here the project names themselves are the error lines, so an empty collection gives a
        // problem with no errors.
        return sProjectNames.toArray(new String[sProjectNames.size()]);
      }

      @Override
      String getTitle() {
        return Messages.JUNIT_TEST_INFO_DATA_DOES_NOT_EXIST_PROBLEM_TITLE;
      }
    };

    abstract String[] getError(Collection<String> sProjectNames);

    abstract String getTitle();
  }

  public JUnitTestsResultsSetupProblem(Collection<String> sProjectsNames, ESetupProblemType setupProblemType) {
    super(SETUP_PROBLEM_TYPE, setupProblemType.getTitle(), 2);
    _sProjectsNames = sProjectsNames;
    _setupProblemType = setupProblemType;
  }

  @Override
  public String[] getErrors() {
    return _setupProblemType.getError(_sProjectsNames);
  }
}
