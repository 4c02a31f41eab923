/*
 * Wraps a build-kind name; the constants list the known kinds, but the constructor stores any
 * string it is given, null included.
 */
package com.ellelia.jtest.context.api;

public class BuildType {
  public static final String DEFAULT_BUILD = "DEFAULT_BUILD"; //$NON-NLS-1$
  public static final String ANT_BUILD = "ANT_BUILD"; //$NON-NLS-1$
  public static final String MAVEN_BUILD = "MAVEN_BUILD"; //$NON-NLS-1$
  public static final String ECLIPSE_BUILD = "ECLIPSE_BUILD"; //$NON-NLS-1$
  public static final String SIMPLE_BUILD = "SIMPLE_BUILD"; //$NON-NLS-1$

  /**
   * The only constructor overwrites this, so the default never survives.
   */
  private String _sName = DEFAULT_BUILD;

  public BuildType( String sBuild ) {
    _sName = sBuild;
  }

  public String getName() {
    return _sName;
  }
}
