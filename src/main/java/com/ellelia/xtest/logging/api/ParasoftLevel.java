package com.ellelia.xtest.logging.api;

/**
 * The levels a logger writes at, with their numeric codes.
 */
public enum ParasoftLevel
{
  DEBUG(8),
  INFO(16),
  WARN(32),
  ERROR(64);

  private final int _iLevel;

  private ParasoftLevel(int iLevel)
  {
    _iLevel = iLevel;
  }

  /**
   * @return the numeric code of the level
   */
  public int getLevel()
  {
    return _iLevel;
  }
}
