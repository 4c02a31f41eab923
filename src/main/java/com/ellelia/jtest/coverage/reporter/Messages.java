/*
 * Holds the warning text for inputs without coverage data, set through NLS.initMessages when the
 * class loads.
 */
package com.ellelia.jtest.coverage.reporter;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {

  public static String COULD_NOT_FIND_COVERAGE_INFO_FOR_FILES;

  static {
    NLS.initMessages( Messages.class );
  }

  private Messages() {
  }

}
