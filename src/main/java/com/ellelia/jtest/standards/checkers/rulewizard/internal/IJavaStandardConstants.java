/*
 * Names verbose switches and pairs most with a boolean flag holding Verbose.active for that name,
 * evaluated once when the interface initializes, so the flags never change afterward.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.xtest.common.logging.Verbose;

public interface IJavaStandardConstants{
  
  public static final String MEMORY_CHECK_ON_STANDARD = "MEMORY_CHECK_ON_STANDARD";
  public static final boolean IS_MEMORY_CHECK_ON_STANDARD = Verbose.active(MEMORY_CHECK_ON_STANDARD);

  public static final String RULE_DEBUG = "RULE_DEBUG";
  public static final boolean IS_RULE_DEBUG_ON = Verbose.active(RULE_DEBUG);
    
  public static final String CWJ_ENGINE = "CWJ_ENGINE";
  public static final boolean IS_CWJ_ENGINE = Verbose.active(CWJ_ENGINE);
  
  /**
   * Unlike the other names, this one has no matching flag.
   */
  public static final String QUICKFIX_TYPE = "QUICKFIX_TYPE";
}
