/*
 * Builds one debug log message from a list of results, after a leading line break: each result's
 * toString on its own tab-indented line, followed by a blank line.
 */
package com.ellelia.jtest.execution.unittests.utils;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.xtest.results.api.IResult;

import java.util.List;

public class ResultPrinter {
  public static void printResults(List<IResult> results) {
    StringBuilder builder = new StringBuilder();
    builder.append(System.lineSeparator());
    for (IResult result : results) {
      builder.append("\t").append(result.toString()).append(System.lineSeparator()).append(System.lineSeparator()); //$NON-NLS-1$
    }
    
    StaticLogger.debug(builder.toString());
  }
}
