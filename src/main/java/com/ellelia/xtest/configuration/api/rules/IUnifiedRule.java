package com.ellelia.xtest.configuration.api.rules;

import java.util.List;

/**
 * An original rule with the runs of its enabled copies.
 */
public interface IUnifiedRule {

  IRuleDescription getOriginalRule();

  List<IRuleRun> getRuleRuns();
}
