/*
 * Holds the suites read from one JUnit XML report and a flag saying the root was an Eclipse
 * Testrun. JUnitResultReader uses the flag to infer missing exception types.
 */
package com.ellelia.jtest.execution.unittests.junit;

import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite;

import java.util.List;

public class JUnitXMLResult {
  private List<Testsuite> _suites = null;
  private boolean _bDerivedFromEclipse = false;

  public JUnitXMLResult (List<Testsuite> suites, boolean bDerivedFromEclipse) {
    this._suites = suites;
    this._bDerivedFromEclipse = bDerivedFromEclipse;
  }

  public List<Testsuite> getSuites() {
    return _suites;
  }

  public boolean isDeriviedFromEclipse() {
    return _bDerivedFromEclipse;
  }

}
