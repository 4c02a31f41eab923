package com.ellelia.jtest.standards.checkers.xml.internal.osgi;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Externalized strings.
 */
public final class Messages extends NLS
{
  //don't change field modifiers - needed for NLS.initMessages() to work
  //don't change field type - needed for NLS.initMessages() to work

  public static String ANALYZER_NAME;
  public static String ANALYZER_SHORT_NAME;

  static
  {
    // Runs once when the class loads, so the string fields are filled before any caller reads
    // them.
    NLS.initMessages( Messages.class );
  }

  @SuppressWarnings( "unused" )
  private final static Object UNMATCHED_COV_WORKAROUND = new Object();

  private Messages()
  {
    // don't instantiate
  }
}
