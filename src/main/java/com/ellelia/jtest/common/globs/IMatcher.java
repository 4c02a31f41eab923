package com.ellelia.jtest.common.globs;

/**
 * Decides whether a path is included or excluded by a set of patterns.
 */
public interface IMatcher
{
  /**
   * The answer for one path.
   */
  enum MatchType
  {
    /** Matches an include pattern and no exclude pattern. */
    Include,
    /** Matches an exclude pattern. */
    Exclude,
    /** Matches no include pattern. */
    None
  }

  MatchType match(String sPath);
}
