/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rule texts), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.standards;

import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;

/**
 * The texts of the coding-standards flow rules.
 */
public final class Messages extends ExternalNLS {

  static {
    ExternalNLS.initExternalMessages( Messages.class );
  }

  private Messages() {
  }

  public static String StringNullRule_VIOLATION_POINT;
}
