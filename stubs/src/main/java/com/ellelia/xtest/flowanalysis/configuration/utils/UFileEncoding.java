/* Stand-in for the flow-analysis engine's common utilities (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.configuration.utils;

import com.ellelia.jtest.context.api.IFile;

import java.nio.charset.Charset;

/**
 * The encoding of a source file.
 */
public final class UFileEncoding {

  private UFileEncoding() {
  }

  /**
   * The file's own encoding, or the platform's when it has none.
   */
  public static String getEncoding( IFile file ) {
    String sEncoding = file.getEncoding();
    return sEncoding != null ? sEncoding : Charset.defaultCharset().name();
  }
}
