/* Stand-in for the flow-analysis engine's licence check (com.ellelia.xtest.flowanalysis.license), which no part holds: it always refuses. */
package com.ellelia.xtest.flowanalysis.license;

import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.List;

/**
 * The licence check of the flow analysis. This stand-in has no licence to consult: it refuses
 * every configuration and says so on the console.
 */
public final class UFALicense {

  private UFALicense() {
  }

  public static boolean isFlowAnalysisConfigurationLicensed( IParasoftServiceContext context, IConsole console, String sAnalyzerName,
                                                             List<Rule> rules ) {
    if( console != null ) {
      console.writeln( sAnalyzerName + ": not licensed (" + rules.size() + " rules enabled)", MessageSeverity.HIGH );
    }
    return false;
  }
}
