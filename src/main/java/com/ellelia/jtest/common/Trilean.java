package com.ellelia.jtest.common;

/**
 * Three-valued logic: true, false or not known.
 */
public enum Trilean
{
  True, False, Unknown;

  /**
   * True and False swap; Unknown stays Unknown.
   */
  public Trilean negate()
  {
    switch (this) {
      case True:
        return False;
      case False:
        return True;
      default:
        return Unknown;
    }
  }

  /**
   * Only True gives true; Unknown counts as false.
   */
  public boolean bool()
  {
    return this == True;
  }
}
