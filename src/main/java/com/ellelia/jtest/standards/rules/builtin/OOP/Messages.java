package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Defines all messages used by the <code>OOP</code> rules.
 */
final class Messages extends NLS
{
  // The field names are the property keys looked up by NLS.


  public static String NOTHING_CHECKED_WARNING, GET_CLASS_LOADER;

  // Property keys for MUCOP messages
  public static String COPY_CONSTRUCTOR, STATIC_CREATION_METHOD;

  // Property keys for HIF messages
  public static String HIF_FIELD, HIF_PARAMETER, HIF_LOCAL;


  /**
   * Runs once, on first use of the class, and fills each public static String field from the
   * property whose key is the field name.
   */
  static
  {
    NLS.initMessages( Messages.class );
  }

  private Messages()
  {
    // prevent instantiation of class
  }
}
