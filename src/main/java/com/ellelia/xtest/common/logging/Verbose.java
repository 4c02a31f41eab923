package com.ellelia.xtest.common.logging;

/**
 * Switches of extra (verbose) behaviour, each turned on by the system property of its name.
 */
public final class Verbose
{
  private Verbose()
  {
  }

  /**
   * @param sFlag the name of the switch, for example <code>RULE_DEBUG</code>
   * @return true when the system property of that name is <code>true</code>
   */
  public static boolean active(String sFlag)
  {
    return Boolean.getBoolean(sFlag);
  }
}
