package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

/**
 * Tells a lookup whether the current check is a direct one.
 */
public interface IDirectCheck
{
  /**
   * Set to the inverse of the client's indirect flag just before each lookup.
   */
  public void setDirectCheck( boolean directCheck );

  public boolean isDirectCheck();
}
