/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

public final class URuleId {

  private URuleId() {
  }

  /**
   * The rule's id without the suffix of a copied rule ("BD.SECURITY.TDFNAMES-1" gives
   * "BD.SECURITY.TDFNAMES").
   */
  public static String getOriginalRuleId( IRuleDescription description ) {
    String sId = description.getRuleId();
    int iDash = sId.lastIndexOf( '-' );
    return iDash > 0 && sId.substring( iDash + 1 ).chars().allMatch( Character::isDigit ) ? sId.substring( 0, iDash ) : sId;
  }
}
