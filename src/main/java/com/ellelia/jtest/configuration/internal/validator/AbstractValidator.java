/*
 * Base type for validators that read the test configuration from the application context and
 * return setup problems, each built from a list of messages by a supplied creator function.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.List;
import java.util.function.Function;

public abstract class AbstractValidator {

  protected IJtestApplicationContext _context;
  /**
   * Turns a list of message strings into one setup result; each subclass decides how its messages
   * are grouped.
   */
  protected Function<List<String> , ISetupResult> _setupProblemCreator;

  public AbstractValidator( IJtestApplicationContext context, Function<List<String> , ISetupResult> setupProblemCreator ) {
    _context = context;
    _setupProblemCreator = setupProblemCreator;
  }

  public abstract List<ISetupResult> getSetupProblems();
}
