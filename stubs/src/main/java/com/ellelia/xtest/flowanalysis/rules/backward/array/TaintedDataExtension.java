/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.backward.array;

import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;

/**
 * The extension of the unvalidated-index rules: only indexes that come from tainted data (per the
 * matchers of the bundle) and were not validated count; the rule group names the models used.
 */
public final class TaintedDataExtension implements IBoundsCheckingRuleExtension {

  private final TaintedDataMatchersBundle _matchersBundle;
  private final String _sRuleGroupId;

  public TaintedDataExtension( TaintedDataMatchersBundle matchersBundle, String sRuleGroupId ) {
    _matchersBundle = matchersBundle;
    _sRuleGroupId = sRuleGroupId;
  }

  @Override
  public String toString() {
    return "tainted indexes of " + _sRuleGroupId + ( _matchersBundle == null ? " (no models)" : "" );
  }
}
