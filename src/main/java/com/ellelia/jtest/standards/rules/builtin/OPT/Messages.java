/*
 * Calls NLS.initMessages on this class when it loads, for its static message fields.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {
  static {
    NLS.initMessages(Messages.class);
  }

  public static String ICGA_What_to_Check;

  private Messages() {
  }

}
