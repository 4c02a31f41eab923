/*
 * Parses files for callers through a dispatcher, backed by a parse cache that is shared or per
 * thread depending on the preferences. Each request wraps that cache in a fresh IParsingCache
 * view, picked by the caller's caching flag, and single files go to the dispatcher while sequences
 * of inputs go to a ParsingIterator. The overloads taking a batch limit or simple-mode flag build
 * new preferences from the same context for the iterator only, while the cache stays the service's
 * own.
 */
package com.ellelia.jtest.parser.service;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.parser.IParsingCache;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.java.JarScanner;
import com.ellelia.jtest.parser.util.SetupProblemsCollector;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.Iterator;
import java.util.List;

/**
 * Parser service.
 */
public class ParserService implements IParserService {

  private final SimpleParsingDispatcher _parsingDispatcher;
  private final IParserPreferences _preferences;
  private final CleanableCache _cache;

  private final JarScanner _scanner;

  /**
   * Create the parser service based on the given server configuration.
   *
   * @param preferences Parser service configuration.
   */
  ParserService(IParserPreferences preferences) {
    _preferences = preferences;
    // Built from the same preferences as the dispatcher, so both agree on the cache mode and size.
    _cache = new CleanableCache(_preferences);
    _parsingDispatcher = new SimpleParsingDispatcher(_preferences);
    _scanner = JarScanner.newInstance();
  }

  /**
   * Invalidates all parsing caches.
   */
  public void cleanUp() {
    _cache.cleanUp();
  }

  /** Invalidates the currently used parsing cache. */
  public void cleanUpLocal() {
    _cache.cleanUpLocal();
  }

  @Override
  public <U extends IParsedUnit> IParsedUnitWrapper<U> getNodeWrapper(IFile resource) {
    // Defaults to the caching view; the overload with a flag lets callers choose the other view.
    return _parsingDispatcher.parse(resource, getParsingCache(true));
  }

  public <U extends IParsedUnit> IParsedUnitWrapper<U> getNodeWrapper(IFile resource, boolean caching) {
    return _parsingDispatcher.parse(resource, getParsingCache(caching));
  }

  public Iterator<IParsedUnitWrapper<IParsedUnit>> getNodeWrappers(Iterator<ITestableInput> resources) {
    return new ParsingIterator(resources, getParsingCache(true), _preferences);
  }

  public Iterator<IParsedUnitWrapper<IParsedUnit>> getNodeWrappers(Iterator<ITestableInput> resources, boolean caching) {
    return new ParsingIterator(resources, getParsingCache(caching), _preferences);
  }

  public Iterator<IParsedUnitWrapper<IParsedUnit>> getNodeWrappers(Iterator<ITestableInput> resources, boolean caching, int batchParsingLimit) {
    // Only the iterator sees the new batch limit; the cache passed beside it still uses the
    // service's own preferences.
    return new ParsingIterator(resources, getParsingCache(caching),
        new ParserPreferences(_preferences.getContext(), batchParsingLimit));
  }

  public Iterator<IParsedUnitWrapper<IParsedUnit>> getNodeWrappers(Iterator<ITestableInput> resources, boolean caching, int batchParsingLimit, boolean simpleMode) {
    return new ParsingIterator(resources, getParsingCache(caching),
                               new ParserPreferences(_preferences.getContext(), batchParsingLimit, simpleMode));
  }

  public boolean isClassPresentInBootpath(IJtestCompilation compilation, String sFullQualifiedClassName) {
    return _scanner.checkIfPresent(compilation, sFullQualifiedClassName);
  }

  public boolean isCacheLocalEnabled() {
    return _preferences.isCacheLocal();
  }

  /**
   * Get internal setup problems from parser.
   *
   * @return list with parser setup problems
   */
  public List<ISetupResult> getInternalSetupProblems() {
    return SetupProblemsCollector.getInstance().retriveSetupProblems();
  }

  /**
   * A new view is built per request, but both kinds wrap the same CleanableCache, so cleanUp and
   * cleanUpLocal affect entries reached through either.
   */
  private IParsingCache getParsingCache(boolean cached) {
    if (cached) {
      return new ParsingCacheLoading(_preferences, _cache);
    } else {
      return new ParsingCacheNotLoading(_preferences, _cache);
    }
  }
}
