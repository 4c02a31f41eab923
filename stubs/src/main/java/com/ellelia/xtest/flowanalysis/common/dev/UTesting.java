/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.common.dev;

/**
 * Whether the code runs under a unit-test runner (a JUnit class is on the calling thread's stack).
 */
public final class UTesting {

  private UTesting() {
  }

  public static boolean isUnitTesting() {
    return StackWalker.getInstance().walk( frames -> frames.anyMatch( frame -> frame.getClassName().startsWith( "org.junit." ) ) );
  }
}
