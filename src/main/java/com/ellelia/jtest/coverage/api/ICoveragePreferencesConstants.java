package com.ellelia.jtest.coverage.api;

/**
 * Interface that enumerates coverage related preference identifiers.
 */
public interface ICoveragePreferencesConstants
{

  /** Prefix for all coverage related preferences */
  public static final String PREFIX = "execution.coverage";

  /** Indicates if the synthetic members should be included in coverage analysis. **/
  public static final String SHOW_SYNTHETIC_MEMBERS = "show.synthetic.members";
}
