/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.repository;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.repository.api.IRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The graphs of the analysed files, kept in an element repository under a locator per file.
 */
public class GraphsRepository {

  private final IRepository<Object> _repository;

  @SuppressWarnings( "unchecked" )
  public GraphsRepository( IRepository<?> repository ) {
    _repository = (IRepository<Object>)repository;
  }

  public void store( String sLocator, Collection<IMethodCfg> graphs ) {
    _repository.store( sLocator, new ArrayList<IMethodCfg>( graphs ) );
  }

  @SuppressWarnings( "unchecked" )
  public List<IMethodCfg> retrieve( String sLocator ) {
    Object graphs = _repository.retrieve( sLocator );
    return graphs == null ? Collections.<IMethodCfg>emptyList() : new ArrayList<IMethodCfg>( (List<IMethodCfg>)graphs );
  }
}
