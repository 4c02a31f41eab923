/*
 * Localised display strings for the authorship computer, loaded into the static fields by
 * NLS.initMessages when the class initialises.
 */
package com.ellelia.jtest.scope.authorship;

import com.ellelia.xtest.common.nls.NLS;

public class Messages extends NLS {
  public static String AtAuthorAuthorshipComputer_Name;
  public static String AtAuthorAuthorshipComputer_ToolTip;


  static {
    NLS.initMessages(Messages.class);
  }

  private Messages() {
  }
}
