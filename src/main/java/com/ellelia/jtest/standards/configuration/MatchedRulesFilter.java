package com.ellelia.jtest.standards.configuration;

import com.ellelia.jtest.standards.api.rules.IRulesFilter;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter based on regular expression.
 * 
 */
public class MatchedRulesFilter implements IRulesFilter {

  private final Pattern _pattern;

  /**
   * Constructor that allows to create new filter.
   * 
   * @param sPattern
   *          Perl-style regular expression, if rule id matches pattern, rule is allowed.
   */
  public MatchedRulesFilter( String sPattern ) {
    // An invalid pattern throws PatternSyntaxException here, at construction.
    _pattern = Pattern.compile( sPattern );
  }

  @Override
  public boolean isAllowed( IRuleDescription rule ) {
    if( rule == null ) {
      return false;
    }
    Matcher matcher = _pattern.matcher( rule.getRuleId() );
    // find() matches anywhere in the id, so "ABC" allows "X.ABC.1". Use ^ and $ to match the whole
    // id.
    return matcher.find();
  }

}
