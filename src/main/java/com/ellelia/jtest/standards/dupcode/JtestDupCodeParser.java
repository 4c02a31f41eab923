/*
 * Turns groups of input files into dup-code tokens. Each group is parsed through the parser
 * service, and every successfully parsed Java compilation unit is walked by a DupCodeJavaVisitor
 * that feeds the caller's token collector. The grouping iterator sizes groups by the computed
 * processing limit. It clears the parser service before each new group and when iteration ends, so
 * parsed units are not kept from one group to the next.
 */
package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.analyzer.PreferencesUtil;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.utils.CompilationSetupProblemFactory;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.iterators.FilesGroupingIterator;
import com.ellelia.xtest.common.parallel.ParallelPreferences;
import com.ellelia.xtest.dupcode.api.IDupCodeParser;
import com.ellelia.xtest.dupcode.api.ITokenCollector;
import com.ellelia.xtest.dupcode.api.ParserException;
import com.ellelia.xtest.dupcode.api.TestableInputKey;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

public class JtestDupCodeParser implements IDupCodeParser {

  private final IParasoftServiceContext _context;
  private final DupCodeAnalysisPreferences _preferences;

  JtestDupCodeParser(IParasoftServiceContext ctx) {
    _context = ctx;
    // The context must be an IJtestApplicationContext; any other context fails here with a
    // ClassCastException.
    _preferences = new DupCodeAnalysisPreferences((IJtestApplicationContext)_context);
  }

  @Override
  public void parse(ITokenCollector collector, List<IFileTestableInput> filesGroup) throws ParserException {

    final IParserService ps;

    // A null or empty group does nothing and never looks up the parser service.
    if (filesGroup == null || filesGroup.isEmpty()) {
      return;
    }

    ps = getParserService(_context);

    // The copy is needed because a List<IFileTestableInput> cannot supply the iterator of
    // ITestableInput this call expects.
    final Iterator<IParsedUnitWrapper<IParsedUnit>> parseUnitWrapperIter = ps.getNodeWrappers(new ArrayList<ITestableInput>(filesGroup).iterator(),
        _preferences.isCacheEnabled(),
        _preferences.getGroupProcessingLimit());

    while (parseUnitWrapperIter.hasNext()) {
      final IParsedUnitWrapper<IParsedUnit> parseUnitWrapper = parseUnitWrapperIter.next();
      // A unit that failed to parse is reported as a compilation setup problem and skipped, so one
      // bad file does not stop the rest of the group.
      if (!parseUnitWrapper.isParsedSuccesfully()) {
        CompilationSetupProblemFactory.createSetupProblem(parseUnitWrapper);
        continue;
      }
      final IParsedUnit parseUnit = parseUnitWrapper.getParsedUnit();
      // Only Java compilation units are tokenized; other parsed unit kinds are skipped.
      if (!(parseUnit instanceof IXCompilationUnit)) {
        continue;
      }
      final IXCompilationUnit compilationUnit = (IXCompilationUnit)parseUnit;
      final TestableInputKey tik = new TestableInputKey(compilationUnit.getResource());
      final DupCodeJavaVisitor visitor = new DupCodeJavaVisitor(compilationUnit, tik, collector);
      compilationUnit.accept(visitor);
      // Each visitor serves a single unit and is cleaned up right after its walk.
      visitor.cleanup();
    }
    // Drops local cache entries once every unit of this group has been tokenized.
    if (ps.isCacheLocalEnabled()) {
      ps.cleanUpLocal();
    }
  }

  @Override
  public Iterator<List<ITestableInput>> getGroupingIterator(Iterator<ITestableInput> filesIter) {
    return new CacheSensitiveGroupingIterator(filesIter, this.getGroupProcessingLimit());
  }

  protected int getGroupProcessingLimit() {
    // The simultaneous processing limit fills both limit arguments, and the result sets the group
    // size used by getGroupingIterator.
    return PreferencesUtil.calculateGroupProcessingLimit(_preferences.getSimultaneousProcessingLimit(),
        _preferences.getSimultaneousProcessingLimit(),
        true,
        new ParallelPreferences(_context));
  }

  protected IParserService getParserService(@Nonnull IParasoftServiceContext ctx) {
    return ServiceUtil.getService(IParserService.class, ctx);
  }

  @Override
  public void cleanUp() {
    getParserService(_context).cleanUp();
  }

  class CacheSensitiveGroupingIterator extends FilesGroupingIterator {

    public CacheSensitiveGroupingIterator(Iterator<ITestableInput> srcIter, int groupLimit) {
      super(srcIter, groupLimit);
    }

    @Override
    protected void iterationEnded() {
      // Clears the parser service before the base class finishes iteration, so cached units do not
      // outlive the last group.
      getParserService(_context).cleanUp();
      super.iterationEnded();
    }

    @Override
    protected List<ITestableInput> newGroup() {
      getParserService(_context).cleanUp();
      return super.newGroup();
    }
  }
}
