/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the graph elements: flags, source location and the two kinds of outgoing edges.
 */
public abstract class ControlFlowElement implements IControlFlowElement, Cloneable {

  private final SourceLocation _sourceLocation;
  private long _flags;
  private List<IControlFlowElement> _successors = new ArrayList<IControlFlowElement>( 1 );
  private List<IControlFlowElement> _exceptionalSuccessors = new ArrayList<IControlFlowElement>( 0 );
  private IMethodCfg _cfg;

  protected ControlFlowElement( SourceLocation sourceLocation, long flags ) {
    _sourceLocation = sourceLocation;
    _flags = flags;
  }

  /**
   * An element of the graph is itself an element of the paths through it.
   */
  @Override
  public IControlFlowElement getCfgElement() {
    return this;
  }

  @Override
  public long getFlags() {
    return _flags;
  }

  public void setFlags( long flags ) {
    _flags = flags;
  }

  @Override
  public SourceLocation getSourceLocation() {
    return _sourceLocation;
  }

  @Override
  public List<IControlFlowElement> getSuccessors() {
    return Collections.unmodifiableList( _successors );
  }

  @Override
  public List<IControlFlowElement> getExceptionalSuccessors() {
    return Collections.unmodifiableList( _exceptionalSuccessors );
  }

  @Override
  public IMethodCfg getCfg() {
    return _cfg;
  }

  /**
   * Called by the graph that the element becomes part of.
   */
  public void setCfg( IMethodCfg cfg ) {
    _cfg = cfg;
  }

  public void addSuccessor( IControlFlowElement successor ) {
    _successors.add( successor );
  }

  public void addExceptionalSuccessor( IControlFlowElement successor ) {
    if( !_exceptionalSuccessors.contains( successor ) ) {
      _exceptionalSuccessors.add( successor );
    }
  }

  /**
   * Whether control goes on to the element appended after this one when this one completes. Jumps,
   * returns, throws and branching elements have their successors set explicitly.
   */
  public boolean isFallThrough() {
    return true;
  }

  /**
   * Whether this element may throw, so that it gets edges to the handlers around it.
   */
  public boolean mayThrow() {
    return false;
  }

  /**
   * A copy of this element (for a second copy of a finally block) whose successors are mapped by
   * the given map; successors not in the map are kept.
   */
  public ControlFlowElement copy( Map<IControlFlowElement, ControlFlowElement> copies ) {
    try {
      ControlFlowElement result = (ControlFlowElement)clone();
      result._successors = new ArrayList<IControlFlowElement>( _successors.size() );
      result._exceptionalSuccessors = new ArrayList<IControlFlowElement>( _exceptionalSuccessors.size() );
      return result;
    } catch( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }

  /**
   * Sets the successors of this copy from those of the original, through the map of copies.
   */
  public void copyEdges( ControlFlowElement original, Map<IControlFlowElement, ControlFlowElement> copies ) {
    for( IControlFlowElement successor : original._successors ) {
      IControlFlowElement mapped = copies.get( successor );
      _successors.add( mapped != null ? mapped : successor );
    }
    for( IControlFlowElement successor : original._exceptionalSuccessors ) {
      IControlFlowElement mapped = copies.get( successor );
      _exceptionalSuccessors.add( mapped != null ? mapped : successor );
    }
  }

  @Override
  public String toString() {
    String sName = getClass().getSimpleName();
    return _sourceLocation == null ? sName : sName + '@' + _sourceLocation.getStartLine();
  }
}
