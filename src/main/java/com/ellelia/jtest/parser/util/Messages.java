package com.ellelia.jtest.parser.util;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Localized messages used in this package.
 */
public final class Messages extends NLS {
  public static String ImmutabilityUtil_FieldCauses_type_to_be_mutable_;
  public static String ImmutabilityUtil_Has_setter_method_;
  /**
   * Used by ParserUtil.getCompileError as a MessageFormat pattern, with the error list as argument
   * {0}.
   */
  public static String JdtCoreUtil_Compilation_error_during_Static_Analysis__r_n_5;
  public static String INTERNAL_PARSER_PROBLEM;
  
  static {
    //initialize resource bundle
    NLS.initMessages(Messages.class);
  }
  
  
  /**
   * Work-around for code coverage analysis.
   */
  private static final Object UNMATCHED_COV_WORKAROUND = new Object();

  /**
   * Holds only static fields and is never instantiated.
   */
  private Messages(){}
}
