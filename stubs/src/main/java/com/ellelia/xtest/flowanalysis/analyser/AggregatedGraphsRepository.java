/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The graphs of the files in memory, by file.
 */
public class AggregatedGraphsRepository implements IAggregatedGraphsRepository {

  private final Map<ITestableInput, List<IMethodCfg>> _graphs = new LinkedHashMap<ITestableInput, List<IMethodCfg>>();

  public AggregatedGraphsRepository( Iterable<? extends ITestableInput> inputs ) {
    for( ITestableInput input : inputs ) {
      _graphs.put( input, new ArrayList<IMethodCfg>() );
    }
  }

  @Override
  public synchronized void store( ITestableInput input, Collection<IMethodCfg> graphs ) {
    List<IMethodCfg> known = _graphs.get( input );
    if( known == null ) {
      known = new ArrayList<IMethodCfg>();
      _graphs.put( input, known );
    }
    known.addAll( graphs );
  }

  @Override
  public synchronized Collection<IMethodCfg> retrieve( ITestableInput input ) {
    List<IMethodCfg> graphs = _graphs.get( input );
    return graphs == null ? Collections.<IMethodCfg>emptyList() : new ArrayList<IMethodCfg>( graphs );
  }

  @Override
  public synchronized String[] retrieveIdentifiers() {
    List<String> identifiers = new ArrayList<String>();
    for( Map.Entry<ITestableInput, List<IMethodCfg>> entry : _graphs.entrySet() ) {
      for( IMethodCfg graph : entry.getValue() ) {
        identifiers.add( entry.getKey().getName() + '#' + ( graph.getMethod() == null ? "?" : graph.getMethod().getName() ) );
      }
    }
    return identifiers.toArray( new String[identifiers.size()] );
  }
}
