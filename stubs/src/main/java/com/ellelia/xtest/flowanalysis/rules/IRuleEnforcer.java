/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.ruleengine.IViolation;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;

import java.util.List;

/**
 * Checks the paths of a method's graph for one rule.
 */
public interface IRuleEnforcer {

  IRuleDescriptor getDescriptor();

  List<Violation> checkGraph( IMethodCfg graph );

  IPresentationProvider getPresentationProvider( IViolation violation );
}
