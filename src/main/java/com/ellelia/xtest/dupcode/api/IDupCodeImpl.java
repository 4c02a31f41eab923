package com.ellelia.xtest.dupcode.api;

import java.util.List;
import java.util.Map;

/**
 * One way a rule looks for duplicates in the tokens.
 */
public interface IDupCodeImpl
{
  /**
   * @return the id that the token compares by (tokens with equal ids are equal)
   */
  int getLookupID( long lLightToken );

  /**
   * @return false when a duplicate starting at the token is not to be reported
   */
  boolean isValidDuplication( long lLightToken, int iTokenIndex );

  /**
   * @return the candidate token indices split into the groups within which duplicates are looked
   *         for, or null to group them by their lookup ids
   */
  Map<String, List<Integer>> splitTokenIndices( List<Integer> indices );
}
