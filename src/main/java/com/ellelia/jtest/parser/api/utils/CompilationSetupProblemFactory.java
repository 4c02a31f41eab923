/*
 * Converts a unit that failed to parse into results: a project-level compilation problem, then a
 * setup problem carrying the parse exception's message for the unit's resource.
 */
package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.util.problems.CompilationSetupProblem;
import com.ellelia.jtest.util.problems.ProjectCompilationProblem;
import com.ellelia.xtest.results.api.IResult;

import java.util.ArrayList;
import java.util.List;

public class CompilationSetupProblemFactory {
  
  public static List<IResult> createSetupProblem(IParsedUnitWrapper<IParsedUnit> parsedFile) {

    List<IResult> cResult = new ArrayList<IResult>();
    // A successful parse returns the empty, non-null list, so callers can add the results without
    // checks.
    if (!parsedFile.isParsedSuccesfully()) {
      final String sMessage = parsedFile.getParseException().getMessage();
      // The project problem is added before the file problem, so it always comes first in the
      // list.
      ProjectCompilationProblem projectProblem = new ProjectCompilationProblem(parsedFile.getResource().getProjectName());
      cResult.add(projectProblem);
      CompilationSetupProblem problem = new CompilationSetupProblem(sMessage, parsedFile.getResource().getResource());
      cResult.add(problem);
    }
    return cResult;
  }
}
