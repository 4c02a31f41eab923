package com.ellelia.jtest.standards.dupcode;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Externalized messages for Java DupCode rules/fixes.
 */
public final class Messages extends NLS {
  public static String DupCodeAnalysis_Not_Licensed;

  // Statically load these messages:
  static {
    // Runs once when the class loads, so the message fields are filled before their first read.
    initMessages(Messages.class);
  }

  private Messages() {
    // empty
  }
}
