/*
 * Excludes test-result resources from execution, logging each one to the console at low severity
 * and counting it, while every other type stays in scope. init must be called with the application
 * context before isScoped, because the console stays null until then.
 */
package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;

public class ExecutionFilter implements IExcludeFilter<IFile>{
  
  private int _numberOfExcluded;
  private IConsole _console;

  public ExecutionFilter() {
    _numberOfExcluded = 0;
    _console = null;
  }
  
  public ExecutionFilter init(IJtestApplicationContext context) {
    _console = context.getConsole();
    return this;
  }

  @Override
  public boolean isScoped(IFile testable) {
    if(IJtestResource.TYPE.TEST_RESULT.equals(testable.getType())) {
      _console.writeln(Messages.EXCLUDED_ELEMENT + testable.getName(), MessageSeverity.LOW);
      // Counts one per rejected call, so the same file checked twice is counted twice.
      ++_numberOfExcluded;
      return false;
    }
    return true;
  }

  @Override
  public int getNumberOfExcluded() {
    return _numberOfExcluded;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
