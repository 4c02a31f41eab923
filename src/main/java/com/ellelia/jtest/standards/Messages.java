package com.ellelia.jtest.standards;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Messages used by the CodingStandards plugin
 */
public final class Messages extends NLS {

  private Messages() {
    // constructor is hidden
  }

  public static String CodingStandardAnalysis_Not_Licensed;

  public static String MissingRules_Problem_Title;
  public static String MissingRules_Problem_AllRules;

  static {
    // NLS.initMessages fills the static fields when the class loads, before any message field is
    // read.
    NLS.initMessages( Messages.class );
  }
}
