package com.ellelia.xtest.dupcode.api;

/**
 * Looks for single tokens that occur more than once.
 */
public interface ISingleDupCodeImpl extends IDupCodeImpl
{
  boolean considerDuplicate( long lLightToken, int iTokenIndex );

  String getViolationMessage( String sContent, IDupCodeToken token );

  String getChildViolationMessage( IDupCodeToken token );
}
