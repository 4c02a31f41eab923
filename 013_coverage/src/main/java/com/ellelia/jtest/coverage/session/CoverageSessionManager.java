package com.ellelia.jtest.coverage.session;

import com.ellelia.xtest.common.api.ILocationDescriptor;
import com.ellelia.xtest.common.api.ILocationInfo;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.coverage.api.CoverageMetric;
import com.ellelia.xtest.coverage.api.ICoverable;
import com.ellelia.xtest.coverage.api.ICoverableStructureHandler;
import com.ellelia.xtest.coverage.api.ICoverageDataProvider;
import com.ellelia.xtest.coverage.api.ICoverageImportSummary;
import com.ellelia.xtest.coverage.api.ICoverageMetricsProvider;
import com.ellelia.xtest.coverage.api.ICoverageSessionManager;
import com.ellelia.xtest.coverage.api.ILocationCoverable;
import com.ellelia.xtest.coverage.api.results.ICoverageInfoBuilderFactory;
import com.ellelia.xtest.coverage.api.results.IStaticCoverageInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The line coverage ("LC") of a run: one builder per input, filled by the coverage reporter from the coverage
 * builder's tree (and by the merger from runtime data), and the figures counted over them.
 */
class CoverageSessionManager
    implements ICoverageSessionManager
{
  private static final String LINE_COVERAGE = "LC"; //$NON-NLS-1$

  private final Map<ITestableInput, LineCoverageInfoBuilder> _hBuilders = new LinkedHashMap<>();

  @Override
  public synchronized void clear()
  {
    _hBuilders.clear();
  }

  /**
   * The static coverage XML (-staticcoverage) has no reader in this build: its format is written nowhere here.
   */
  @Override
  public ICoverageImportSummary importCoverage( URL coverageUrl, IProgressMonitor monitor )
  {
    throw new UnsupportedOperationException("Static coverage import is not available: " + coverageUrl); //$NON-NLS-1$
  }

  @Override
  public ICoverageMetricsProvider getMetricsProvider( String sCoverageType )
  {
    return LINE_COVERAGE.equals(sCoverageType) ? new LineMetricsProvider() : null;
  }

  @Override
  public ICoverageDataProvider getDataProvider( String sCoverageType )
  {
    return LINE_COVERAGE.equals(sCoverageType) ? this::getStaticInfos : null;
  }

  @Override
  public ICoverageInfoBuilderFactory getCoverageInfoBuilderFactory()
  {
    return ( sCoverageType, input ) -> LINE_COVERAGE.equals(sCoverageType) ? getBuilder(input) : null;
  }

  private synchronized LineCoverageInfoBuilder getBuilder( ITestableInput input )
  {
    return _hBuilders.computeIfAbsent(input, LineCoverageInfoBuilder::new);
  }

  private synchronized List<LineCoverageInfoBuilder> getBuilders()
  {
    return new ArrayList<>(_hBuilders.values());
  }

  /**
   * Static infos of the inputs that are the given locations.
   */
  private List<IStaticCoverageInfo> getStaticInfos( List<ILocationDescriptor> locations )
  {
    List<IStaticCoverageInfo> result = new ArrayList<>();
    for (LineCoverageInfoBuilder builder : getBuilders()) {
      if (locations.contains(builder.getInput())) {
        result.addAll(builder.getStaticInfos());
      }
    }
    return result;
  }

  private final class LineMetricsProvider
      implements ICoverageMetricsProvider, ICoverableStructureHandler
  {
    /**
     * Covered coverable lines out of all coverable lines, over every input.
     */
    @Override
    public CoverageMetric getTotalMetric()
    {
      int iCovered = 0;
      int iTotal = 0;
      for (LineCoverageInfoBuilder builder : getBuilders()) {
        iCovered += builder.getCoveredCount();
        iTotal += builder.getCoverableCount();
      }
      return new CoverageMetric(iCovered, iTotal);
    }

    @Override
    public ICoverableStructureHandler getCoverableStructureHandler()
    {
      return this;
    }

    /**
     * Inputs that carry their location (and so their class ids) are the coverables; they have no children.
     */
    @Override
    public List<ICoverable> getRootCoverables()
    {
      List<ICoverable> result = new ArrayList<>();
      for (LineCoverageInfoBuilder builder : getBuilders()) {
        if (builder.getInput() instanceof ILocationInfo) {
          ILocationInfo location = (ILocationInfo)builder.getInput();
          result.add((ILocationCoverable)() -> location);
        }
      }
      return result;
    }

    @Override
    public List<ICoverable> getCoverableChildren( ICoverable coverable )
    {
      return Collections.emptyList();
    }
  }
}
