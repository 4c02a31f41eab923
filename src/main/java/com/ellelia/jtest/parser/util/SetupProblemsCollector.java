/*
 * A single shared collector that holds setup results until they are retrieved.
 * retriveSetupProblems returns a copy and then empties the store, so each problem is handed out
 * once.
 */
package com.ellelia.jtest.parser.util;

import com.ellelia.jtest.util.problems.CompilationSetupProblem;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.ArrayList;
import java.util.List;

public class SetupProblemsCollector {

  private static final int _SETUP_PROBLEMS_LIMIT = 1000;

  private static final SetupProblemsCollector _INSTANCE = new SetupProblemsCollector();

  private List<ISetupResult> _problems = new ArrayList<ISetupResult>();

  public static SetupProblemsCollector getInstance() {
    return _INSTANCE;
  }

  public void addSetupProblem( ISetupResult setupProblem ) {
    // Once 1000 problems are held, further ones are silently dropped until the next retrieval
    // empties the list.
    if( _problems.size() < _SETUP_PROBLEMS_LIMIT ) {
      _problems.add( setupProblem );
    }
  }

  public static void addCompilationProblem( CompilationSetupProblem problem ) {
    // Static shortcut into the shared instance, so the same limit applies.
    getInstance().addSetupProblem( (ISetupResult)problem );
  }

  public List<ISetupResult> retriveSetupProblems() {
    // The list is copied before it is cleared, so later additions do not appear in the returned
    // list.
    List<ISetupResult> result = new ArrayList<ISetupResult>( _problems );

    _problems.clear();

    return result;
  }
}
