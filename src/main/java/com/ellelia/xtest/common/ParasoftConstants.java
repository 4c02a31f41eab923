package com.ellelia.xtest.common;

/**
 * The analysis types an analyzer can declare (see the analyzer info), as the controller asks for
 * them when it attaches analyzers.
 */
public interface ParasoftConstants
{
  String[] STATIC_ANALYIS = { "static" }; //$NON-NLS-1$

  String[] EXECUTION_ANALYIS = { "execution" }; //$NON-NLS-1$

  String[] PRE_ANALYIS = { "pre-analysis" }; //$NON-NLS-1$
}
