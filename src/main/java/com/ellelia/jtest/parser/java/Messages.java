package com.ellelia.jtest.parser.java;

import com.ellelia.xtest.common.nls.NLS;

/**
 * This class uses NLS to translate all the messages for this component.
 */
final class Messages extends NLS
{
  public static String INVALID_ENTRIES;

  static {
    initMessages( Messages.class );
  }

  /**
   * Private so the class is only used through its static message fields.
   */
  private Messages()
  { /* do nothing */
  }
}
