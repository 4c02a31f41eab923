/*
 * Decides whether duplicate-code analysis runs and then runs it. isEnabled records each service
 * and parser provider pair that has at least one rule switched on, initializeAnalyzer succeeds
 * only when that record is non-empty, and process runs a new DupCodeEngine for each recorded pair
 * over the same inputs and joins the results. The pair list is the state these calls share, so
 * isEnabled has to be called before the other two. Each call to isEnabled rebuilds the list from
 * scratch.
 */
package com.ellelia.xtest.dupcode.analyzer;

import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.AbstractAnalyzer;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.dupcode.api.IDupCodeService;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The duplicate-code analyzer: asks each duplicate-code service for the parser providers that may
 * run (each service checks its licence there) and keeps those with a rule enabled in the test
 * configuration; all accepted files then go to the {@link DupCodeEngine} at once, one provider
 * after the other.
 */
public class DupCodeAnalyzer extends AbstractAnalyzer
{
  public static final String ANALYZER_ID = "com.ellelia.xtest.dupcode"; //$NON-NLS-1$

  private final IParasoftServiceContext _context;

  /** service -> provider pairs that run, null until asked */
  private List<Object[]> _providers = null;

  public DupCodeAnalyzer( IParasoftServiceContext context )
  {
    _context = context;
  }

  @Override
  public IAnalyzerInfo getAnalyzerInfo()
  {
    return _INFO;
  }

  @Override
  public synchronized boolean isEnabled( ITestConfigurationServiceContext context, IConsole console )
  {
    // A new list on every call, so a change in the test configuration or in the registered
    // services is seen on the next check.
    _providers = new ArrayList<Object[]>();
    for( IDupCodeService service : ServiceUtil.getServices( IDupCodeService.class, _context ) ) {
      // This engine only reads which rules are on; it analyzes nothing, and its analyzer id only
      // needs to match the service's.
      DupCodeEngine engine = new DupCodeEngine( _context, service.getAnalyzerId() );
      for( IDupCodeService.IParserProvider provider : service.getEnabledParserProviders( _context ) ) {
        if( !engine.getEnabledRules( provider ).isEmpty() ) {
          _providers.add( new Object[] { service, provider } );
        }
      }
    }
    return !_providers.isEmpty();
  }

  @Override
  protected synchronized boolean initializeAnalyzer( IResultsServiceContext context, IProgressMonitor monitor )
  {
    // False when isEnabled was never called (list still null) or kept no pair, so the run stops
    // before process.
    return _providers != null && !_providers.isEmpty();
  }

  @Override
  protected List<IResult> process( List<ITestableInput> inputs, IResultsServiceContext context, IConsole console,
                                   IProgressMonitor monitor )
  {
    List<IResult> results = new ArrayList<IResult>();
    // Iterates the list that isEnabled filled; each pair gets a fresh engine with its own
    // service's analyzer id, and results come in the order the pairs were kept.
    for( Object[] pair : _providers ) {
      DupCodeEngine engine = new DupCodeEngine( _context, ((IDupCodeService)pair[0]).getAnalyzerId() );
      results.addAll( engine.analyze( (IDupCodeService.IParserProvider)pair[1], inputs ) );
    }
    return results;
  }

  private static final IAnalyzerInfo _INFO = new IAnalyzerInfo() {

    @Override
    public String getId()
    {
      return ANALYZER_ID;
    }

    @Override
    public String getName()
    {
      return Messages.ANALYZER_NAME;
    }

    @Override
    public String getShortName()
    {
      return Messages.ANALYZER_SHORT_NAME;
    }

    @Override
    public String getMessage()
    {
      // The message is the same text as the analyzer name.
      return Messages.ANALYZER_NAME;
    }

    @Override
    public String getVersion()
    {
      return "10.0"; //$NON-NLS-1$
    }

    @Override
    public String[] getAnalysisTypes()
    {
      return new String[] { "static" }; //$NON-NLS-1$
    }
  };
}
