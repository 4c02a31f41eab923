/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * A rule as its enforcer sees it: its description and its message patterns.
 */
public interface IRuleDescriptor {

  IRuleDescription getRuleDescription();

  String[] getErrorMessagePatterns();

  String getDefaultCauseMessage();

  String getDefaultPointMessage();
}
