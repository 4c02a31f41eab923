package com.ellelia.xtest.configuration.api.rules;

import java.util.List;

/**
 * Rules enabled together that give the same violations: only the first runs, and its violations
 * are copied to the others.
 */
public interface IRuleRun {

  List<IRuleDescription> getRules();
}
