/*
 * Holds the localized post-processor name, which NLS fills when the class loads.
 */
package com.ellelia.jtest.execution.unittests.postprocessors;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {
  static {
    initMessages(Messages.class);
  }

  private Messages () {}

  public static String POSTPROCESSOR_NAME;

}
