/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: fragment-based Java rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated;

import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;

/**
 * A fragment that passes the following of a value on to another value of a matched call.
 */
public abstract class PropagationRuleFragment extends StateManagingRuleFragment {

  @SuppressWarnings( "rawtypes" )
  protected PropagationRuleFragment( String sName, IMethodCallMatcher matcher ) {
    super( sName, matcher );
  }
}
