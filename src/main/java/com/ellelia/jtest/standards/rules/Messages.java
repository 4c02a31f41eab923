package com.ellelia.jtest.standards.rules;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Class for multi language support.
 */
public class Messages extends NLS
{
  public static String JavaCodingStandardsProjectChecker_Run_Java7_On_Incorrect_Java_Rule;

  /**
   * Fills the public static message fields through initMessages when the class is first loaded.
   */
  static
  {
    initMessages(Messages.class);
  }

  /** Sole constructor */
  private Messages()
  {
  }

}
