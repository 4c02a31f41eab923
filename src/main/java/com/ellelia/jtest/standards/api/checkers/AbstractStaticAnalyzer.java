/*
 * Runs a static analysis pass by having the parser service turn inputs into parsed units. Each
 * successfully parsed unit goes to the subclass's parsed-unit processUnit, and each failure
 * becomes setup problem results. The parser is looked up once in the constructor and shared by
 * process, postGroup and subclasses through getParser. postGroup clears parser state before the
 * superclass hook runs. The input-based processUnit is disabled, so subclasses must implement the
 * parsed-unit variant.
 */
package com.ellelia.jtest.standards.api.checkers;

import com.ellelia.jtest.analyzer.AbstractJtestAnalyzer;
import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.util.problems.CompilationSetupProblem;
import com.ellelia.jtest.util.problems.ProjectCompilationProblem;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for static analyzers working on parsed units.
 * @param <T> analyzer preferences type
 */
public abstract class AbstractStaticAnalyzer<T extends IStaticAnalyzerPreferences> extends AbstractJtestAnalyzer<T> {

  /**
   * Parser service resolved once from the context, exposed to subclasses through getParser and
   * cleaned up in postGroup.
   */
  private final IParserService _parser;
  
  /**
   * Constructs an abstract static analyzer.
   *
   * @param analyzerInfo analyzer meta data
   * @param context analyzer context
   */
  protected AbstractStaticAnalyzer(IAnalyzerInfo analyzerInfo, IJtestApplicationContext context) {
    super(analyzerInfo, context, "Coding-Standards");
    _parser = ServiceUtil.getService(IParserService.class, context);
  }
  
  @Override
  protected List<IResult> process(List<ITestableInput> inputs, IResultsServiceContext context, IConsole console, IProgressMonitor monitor) {
    // Timing is labelled by analyzer id plus ":process", so an analyzer with id "X" is profiled as
    // "X:process".
    JProfiler.Token token = JProfiler.begin("analyzer", getAnalyzerInfo().getId() + ":process");
    try {
      final List<IResult> results = new LinkedList<>();
      // Caching and the group size handed to the parser both come from the analyzer preferences.
      final Iterator<IParsedUnitWrapper<IParsedUnit>> nodesIterator = _parser.getNodeWrappers(inputs.iterator(), getPreferences().isCacheEnabled(), getPreferences().getGroupProcessingLimit());
      while (nodesIterator.hasNext()) {
        final IParsedUnitWrapper<IParsedUnit> next = nodesIterator.next();
        // Wrappers report parse success themselves, so a unit that fails to parse is turned into
        // results in this loop instead of aborting the whole pass.
        if (next.isParsedSuccesfully()) {
          results.addAll(processUnit(next));
        }
        else {
          // Create internal compilation problem.
          results.addAll(this.createSetupProblem(next));
        }
      }
      return results;
    }
    finally {
      // Closed in finally so the profiled interval ends even when parsing or a subclass throws.
      token.finished();
    }
  }

  @Override
  protected void postGroup() {
    // Releases parser state kept for the finished group before delegating to the superclass hook.
    _parser.cleanUp();
    super.postGroup();
  }
  
  /**
   * Adds this analyzer to the attacher for the filtered project files scope; the constructor does
   * not call it, so subclasses choose when to register.
   */
  protected void registerInAttacher(IJtestApplicationContext context) {
    IAnalyzerAttacherService attacherService = ServiceUtil.getService(IAnalyzerAttacherService.class, context);
    attacherService.getAttacherFor(IAnalyzerAttacherService.ScopeType.PROJECT_FILES_FILTERED).addAnalyzer(this);
  }
  
  protected abstract List<IResult> processUnit(IParsedUnitWrapper<IParsedUnit> parsedUnit);
  
  protected IParserService getParser() {
    return _parser;
  }

  /**
   * Refuses the input-based hook because process routes every unit through the parsed-unit
   * overload instead.
   */
  @Override
  protected List<IResult> processUnit(ITestableInput input) {
    throw new UnsupportedOperationException("Not implemented in this class, use processUnit(IJtestNodeWrapper<IParsedUnit> parsedFile) instead");
  }
  
  /**
   * Returns an empty list for a successfully parsed unit; otherwise two results, a project
   * compilation problem for the unit's project followed by a setup problem carrying the parse
   * exception message and the unit's resource.
   */
  protected List<IResult> createSetupProblem(IParsedUnitWrapper<IParsedUnit> parsedFile) {
    List<IResult> cResult = new ArrayList<>();
    if (!parsedFile.isParsedSuccesfully()) {
      String sMessage = parsedFile.getParseException().getMessage();
      CompilationSetupProblem problem = new CompilationSetupProblem(sMessage, parsedFile.getResource().getResource());
      ProjectCompilationProblem projectProblem = new ProjectCompilationProblem(parsedFile.getResource().getProjectName());
      cResult.add(projectProblem);
      cResult.add(problem);
    }
    return cResult;
  }
}
