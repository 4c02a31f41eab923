/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.util;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.List;

/**
 * The setup problem of the flow analysis: the methods whose graph could not be built.
 */
public final class FASetupProblem extends AbstractSetupProblem {

  private final String[] _aErrors;

  private FASetupProblem( String sTitle, String[] aErrors ) {
    super( "flowanalysis.graphs", sTitle, 1 );
    _aErrors = aErrors;
  }

  @Override
  public String[] getErrors() {
    return _aErrors.clone();
  }

  public static ISetupResult buildSetupProblemForFailedGraphs( List<IModelMethod> methods ) {
    String[] aErrors = new String[methods.size()];
    for( int i = 0; i < aErrors.length; i++ ) {
      IModelMethod method = methods.get( i );
      aErrors[i] = method == null ? "?" : method.toDisplay();
    }
    return new FASetupProblem( "Flow analysis could not build the graphs of " + aErrors.length + " methods", aErrors );
  }
}
