package com.ellelia.jtest.execution.unittests.xmls.junit;

import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;

import java.util.List;

/**
 * Holds the test suites read from one JUnit result XML, together with a flag telling whether that
 * XML was produced by Eclipse.
 */
public class JUnitXMLResult
{
  private List<Testsuite> _suites = null;
  private boolean _bDerivedFromEclipse = false;

  /**
   * Constructor
   * 
   * @param suites
   * @param bIsEclipse
   */
  public JUnitXMLResult( List<Testsuite> suites, boolean bIsEclipse )
  {
    // The list is stored as given, not copied.
    _suites = suites;
    _bDerivedFromEclipse = bIsEclipse;
  }

  /**
   * @return the suites
   */
  public List<Testsuite> getSuites()
  {
    return _suites;
  }

  /**
   * @return the JUnit result XML has been derived from Eclipse.
   */
  public boolean isDeriviedFromEclipse()
  {
    return _bDerivedFromEclipse;
  }
}
