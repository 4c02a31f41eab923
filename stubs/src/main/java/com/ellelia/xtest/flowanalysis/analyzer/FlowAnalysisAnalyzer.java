/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyzer;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.flowanalysis.FAExtensions;
import com.ellelia.xtest.flowanalysis.ICfgLanguageTools;
import com.ellelia.xtest.flowanalysis.ILanguageDialectProvider;
import com.ellelia.xtest.flowanalysis.analyser.IAggregatedGraphsRepository;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.GarbageCollector;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.ISimulatorExtension;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.strings.IStringOperations;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.location.ISourceLocationTranslator;
import com.ellelia.xtest.flowanalysis.checker.IFlowAnalysisLanguageFactory;
import com.ellelia.xtest.flowanalysis.checker.IGraphIteratorObserver;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.checker.standards.RuleEnforcingTrackerFactory;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.incremental.IIncrementalAnalysisToolsFactory;
import com.ellelia.xtest.flowanalysis.precondition.engine.rule.settings.IPreconditionSettings;
import com.ellelia.xtest.flowanalysis.rules.DuplicateHandler;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the rules over the graphs of the analysed files: for each input, each graph of its methods
 * that the repository holds and each enabled rule, the rule's enforcer walks the graph's paths
 * from the method's entry within the method (see SimulationBasedRuleEnforcer). A violation found
 * on several paths is reported once, with the first path found.
 */
public class FlowAnalysisAnalyzer {

  private final IAggregatedGraphsRepository _repository;
  private final IGraphIteratorObserver[] _observers;
  private final Rule[] _rules;
  private final IProgressMonitor _monitor;
  private final ISourceLocationTranslator _sourceLocationTranslator;
  private final ILanguageDialectProvider _dialectProvider;
  private List<IRuleEnforcer> _enforcers;
  private final IFlowAnalysisLanguageFactory _languageFactory;

  public FlowAnalysisAnalyzer( IAggregatedGraphsRepository repository, IGraphIteratorObserver[] observers, Rule[] rules,
                               IResultsServiceContext context, IFlowAnalysisLanguageFactory languageFactory,
                               IIncrementalAnalysisToolsFactory incrementalTools, IStringOperations stringOperations,
                               ICfgLanguageTools tools, ISimulatorExtension simulatorExtension, GarbageCollector collector,
                               RuleEnforcingTrackerFactory trackerFactory, IProgressMonitor monitor,
                               ISourceLocationTranslator sourceLocationTranslator, boolean bParallel,
                               IPreconditionSettings preconditionSettings, ILanguageDialectProvider dialectProvider ) {
    _repository = repository;
    _observers = observers == null ? new IGraphIteratorObserver[0] : observers;
    _rules = rules == null ? new Rule[0] : rules;
    _monitor = monitor;
    _languageFactory = languageFactory;
    FAExtensions.setCfgLanguageTools( tools );
    _sourceLocationTranslator = sourceLocationTranslator;
    _dialectProvider = dialectProvider;
  }

  /**
   * The violations of the enabled rules in the inputs' graphs.
   */
  public Iterable<IResult> performFlowAnalysis( List<? extends ITestableInput> inputs, FAGlobalProperties properties ) {
    List<IResult> results = new ArrayList<IResult>();
    for( ITestableInput input : inputs ) {
      for( IMethodCfg graph : _repository.retrieve( input ) ) {
        results.addAll( analyse( input, graph ) );
        for( IGraphIteratorObserver observer : _observers ) {
          observer.graphAnalysed( graph );
        }
      }
    }
    return results;
  }

  private List<IResult> analyse( ITestableInput input, IMethodCfg graph ) {
    Map<String, IResult> results = new LinkedHashMap<String, IResult>();
    for( IRuleEnforcer enforcer : getEnforcers() ) {
      Rule rule = (Rule)enforcer.getDescriptor();
      for( Violation violation : enforcer.checkGraph( graph ) ) {
        FlowAnalysisViolation result = new FlowAnalysisViolation( rule, violation, enforcer.getPresentationProvider( violation ),
            input, _sourceLocationTranslator, _dialectProvider == null ? null : _dialectProvider.getLanguageDialect() );
        String sKey = rule.getRuleDescription().getRuleId() + '|' + result.getResultLocation().getSourceRange()
            + ( rule.getRulePostProcessor() == DuplicateHandler.POINT ? "" : '|' + result.getMessage() + '|' + result.getCauseLine() );
        if( !results.containsKey( sKey ) ) {
          results.put( sKey, result );
        }
      }
    }
    return new ArrayList<IResult>( results.values() );
  }

  private synchronized List<IRuleEnforcer> getEnforcers() {
    if( _enforcers == null ) {
      _enforcers = new ArrayList<IRuleEnforcer>();
      for( Rule rule : _rules ) {
        _enforcers.add( rule.createEnforcer() );
      }
    }
    return _enforcers;
  }

  /**
   * Ends the analysis: the enforcers are dropped, and the graph factory frees the models it kept
   * for the graphs (the next analysis builds them anew).
   */
  public void cleanUp() {
    _enforcers = null;
    if( _languageFactory != null && _languageFactory.getGraphsBundleFactory() != null ) {
      _languageFactory.getGraphsBundleFactory().finalizeFactory( _monitor );
    }
  }
}
