/*
 * The static fields hold localized texts that the static initializer asks NLS.initMessages to set
 * when the class is first loaded. The private constructor prevents any instances.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {

  public static String DEPRECATED_TESTING_FRAMEWORK_PROBLEM_TITLE;
  public static String DEPRECATED_JU3_TESTING_FRAMEWORK;
  public static String COVERAGE_PER_TEST_PROBLEM_TITLE;
  public static String INCORRECT_COVERAGE_DATA;

  static {
    NLS.initMessages(Messages.class);
  }

  private Messages() {
  }
}
