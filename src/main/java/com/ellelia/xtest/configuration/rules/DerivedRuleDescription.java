package com.ellelia.xtest.configuration.rules;

import com.ellelia.xtest.configuration.api.rules.IClonedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IMappedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

import java.util.Map;

/**
 * A rule under its own id that takes what it does not say itself (category, severity, header) and its
 * attributes and body from an original rule.
 */
class DerivedRuleDescription extends RuleDescription {

  private final IRuleDescription _original;

  DerivedRuleDescription( String sRuleId, String sCategoryId, int iSeverity, String sHeader, String sAnalyzerId,
                          String sProviderId, Map<String, String> attributes, IRuleDescription original ) {
    super( sRuleId, sCategoryId, iSeverity, sHeader, sAnalyzerId, sProviderId, attributes, original.getBody() );
    _original = original;
  }

  public IRuleDescription getOriginal() {
    return _original;
  }

  /**
   * A rule of another rule set (for example of a standard) that stands for an original rule.
   */
  static final class Mapped extends DerivedRuleDescription implements IMappedRuleDescription {

    Mapped( String sRuleId, String sCategoryId, int iSeverity, String sHeader, String sAnalyzerId, String sProviderId,
            Map<String, String> attributes, IRuleDescription original ) {
      super( sRuleId, sCategoryId, iSeverity, sHeader, sAnalyzerId, sProviderId, attributes, original );
    }
  }

  /**
   * A copy of an original rule with its own parameters.
   */
  static final class Cloned extends DerivedRuleDescription implements IClonedRuleDescription {

    Cloned( String sRuleId, String sCategoryId, int iSeverity, String sHeader, String sAnalyzerId, String sProviderId,
            Map<String, String> attributes, IRuleDescription original ) {
      super( sRuleId, sCategoryId, iSeverity, sHeader, sAnalyzerId, sProviderId, attributes, original );
    }
  }
}
