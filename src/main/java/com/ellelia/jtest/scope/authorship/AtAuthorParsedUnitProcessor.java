/*
 * Collects author information for each parsed source unit and publishes it once parsing ends.
 * process builds an IAuthorInfo per file through AuthorInfoFactory and keeps it in a per-instance
 * map. finished then replaces the whole AuthorInfoRepository content with that map, which is where
 * AtAuthorAuthorshipComputer reads from, so data becomes visible to queries only after finished is
 * called.
 */
package com.ellelia.jtest.scope.authorship;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.processor.IParsedUnitProcessor;
import com.ellelia.jtest.util.PreferenceValuesUtil;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AtAuthorParsedUnitProcessor implements IParsedUnitProcessor {

  public static class AuthorshipProcessorFactory implements IParsedUnitProcessor.Factory {

    @Override
    public IParsedUnitProcessor getService(IParasoftServiceContext ctx) {
      // The context must be an IJtestApplicationContext; any other type fails the cast.
      return new AtAuthorParsedUnitProcessor((IJtestApplicationContext) ctx);
    }
  }

  private final IJtestApplicationContext _context;
  private final Map<IFile, IAuthorInfo> _hFileAuthorInfo;
  private final boolean _bEnabled;

  private AtAuthorParsedUnitProcessor(IJtestApplicationContext context) {
    super();
    _context = context;
    // Concurrent map, so process may be called from several threads without extra locking.
    _hFileAuthorInfo = new ConcurrentHashMap<IFile, IAuthorInfo>();

    boolean scopeEnabled = PreferenceValuesUtil.getBoolean(_context.getPreference("scope.javadoc"), true); //$NON-NLS-1$
    boolean authorshipEnabled = PreferenceValuesUtil.getBoolean(_context.getPreference("scope.author"), true); //$NON-NLS-1$
    // On only when both the Javadoc scope and the author preferences resolve to true, with true as
    // the fallback for each.
    _bEnabled = scopeEnabled && authorshipEnabled;
  }

  public boolean isEnabled() {
    return _bEnabled;
  }

  @Override
  public void process(IParsedUnitWrapper<IParsedUnit> unit) {
    final IFile file = unit.getResource();
    IAuthorInfo authorInfo = AuthorInfoFactory.createAuthorInfo(file, unit);
    // Files that are not Java, failed to parse or have no valid @author tag get no entry, so later
    // queries return null for them.
    if (authorInfo != null) {
      _hFileAuthorInfo.put(file, authorInfo);
    }
  }

  @Override
  public void finished() {
    AuthorInfoRepository.getInstance().store(_hFileAuthorInfo);
  }

  @Override
  public void processedDataCleanUp() {
  }
}
