/*
 * Immutable holder that hands one graph construction's builder, source location factory, building
 * listener and result-graph collection down to the analysers. It also links to the context it was
 * created within, which forms a chain of nested contexts.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;

import java.util.Collection;

public final class CfgBuildingContext {

  private final CfgBuilder                       _builder;
  private final Collection<IGraphCreationResult> _resultGraphs;
  private final ICfgBuildingListener             _listener;
  private final SourceLocationFactory            _sourceFactory;
  private final CfgBuildingContext               _enclosingContext;

  /**
   * Every field stays null, so each getter of a context made this way returns null.
   */
  public CfgBuildingContext() {
    _builder = null;
    _sourceFactory = null;
    _resultGraphs = null;
    _listener = null;
    _enclosingContext = null;
  }

  /**
   * References are stored as given. The collection is not copied, so graphs added through
   * getResultGraphs land in the caller's own collection; for a director this is its _graphs list.
   */
  public CfgBuildingContext( CfgBuilder builder, SourceLocationFactory sourceFactory, ICfgBuildingListener buildingListener,
                             Collection<IGraphCreationResult> resultGraphs, CfgBuildingContext enclosingContext ) {
    _builder = builder;
    _sourceFactory = sourceFactory;
    _resultGraphs = resultGraphs;
    _listener = buildingListener;
    _enclosingContext = enclosingContext;
  }

  /**
   * Null marks the outermost context in the chain.
   */
  public CfgBuildingContext getEnclosingContext() {
    return _enclosingContext;
  }

  public CfgBuilder getBuilder() {
    return _builder;
  }

  public ICfgBuildingListener getBuildingListener() {
    return _listener;
  }

  public Collection<IGraphCreationResult> getResultGraphs() {
    return _resultGraphs;
  }

  public SourceLocationFactory getSourceLocationFactory() {
    return _sourceFactory;
  }
}
