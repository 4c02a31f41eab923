/* Stand-in for the flow-analysis engine's common utilities (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.common.nls;

import java.text.MessageFormat;

/**
 * Message formatting ({0}-style placeholders).
 */
public final class UFormat {

  private UFormat() {
  }

  public static String format( String sPattern, Object... args ) {
    return MessageFormat.format( sPattern, args );
  }
}
