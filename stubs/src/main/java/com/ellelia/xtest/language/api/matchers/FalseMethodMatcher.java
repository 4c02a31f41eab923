/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

/**
 * Matches no method.
 */
public final class FalseMethodMatcher extends AbstractMethodMatcher<Object> {

  @SuppressWarnings( "rawtypes" )
  public static final AbstractMethodMatcher INSTANCE = new FalseMethodMatcher();

  private FalseMethodMatcher() {
  }
}
