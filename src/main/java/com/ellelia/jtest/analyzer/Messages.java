/*
 * Holds localized message strings, filled by initMessages when the class loads.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS
{
  private Messages(){}
  
  public static String IS_NOT_LICENSED;
  
  static
  {
    initMessages(Messages.class);
  }
  
}
