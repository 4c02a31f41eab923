/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.utils.UCfgIdentifier;
import com.ellelia.xtest.flowanalysis.repository.GraphsRepository;
import com.ellelia.xtest.repository.impl.InMemoryRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The graphs of the files, by file, kept in a graphs repository (in memory unless one is given).
 */
public class AggregatedGraphsRepository implements IAggregatedGraphsRepository {

  private final Map<ITestableInput, String> _locators = new LinkedHashMap<ITestableInput, String>();
  private final GraphsRepository _graphs;

  public AggregatedGraphsRepository( Iterable<? extends ITestableInput> inputs ) {
    this( inputs, new GraphsRepository( new InMemoryRepository<Object>( new ConcurrentHashMap<String, Object>() ) ) );
  }

  public AggregatedGraphsRepository( Iterable<? extends ITestableInput> inputs, GraphsRepository graphs ) {
    _graphs = graphs;
    for( ITestableInput input : inputs ) {
      getLocator( input );
    }
  }

  private String getLocator( ITestableInput input ) {
    String sLocator = _locators.get( input );
    if( sLocator == null ) {
      sLocator = _locators.size() + ":" + input.getName();
      _locators.put( input, sLocator );
    }
    return sLocator;
  }

  @Override
  public synchronized void store( ITestableInput input, Collection<IMethodCfg> graphs ) {
    String sLocator = getLocator( input );
    List<IMethodCfg> known = new ArrayList<IMethodCfg>( _graphs.retrieve( sLocator ) );
    known.addAll( graphs );
    _graphs.store( sLocator, known );
  }

  @Override
  public synchronized Collection<IMethodCfg> retrieve( ITestableInput input ) {
    String sLocator = _locators.get( input );
    return sLocator == null ? new ArrayList<IMethodCfg>() : _graphs.retrieve( sLocator );
  }

  @Override
  public synchronized String[] retrieveIdentifiers() {
    List<String> identifiers = new ArrayList<String>();
    for( Map.Entry<ITestableInput, String> entry : _locators.entrySet() ) {
      for( IMethodCfg graph : _graphs.retrieve( entry.getValue() ) ) {
        String sIdentifier = UCfgIdentifier.getIdentifier( graph );
        identifiers.add( sIdentifier != null ? sIdentifier
            : entry.getKey().getName() + '#' + ( graph.getMethod() == null ? "?" : graph.getMethod().getName() ) );
      }
    }
    return identifiers.toArray( new String[identifiers.size()] );
  }
}
