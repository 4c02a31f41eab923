/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

import com.ellelia.xtest.common.clone.UDeepCloning;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCallPathElement;
import com.ellelia.xtest.flowanalysis.rules.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path walked through a method's graph: its elements so far, the simulated memory at its end
 * and the state a rule keeps along it. The walk stays within the method, so no call is open on
 * the path's call stack.
 */
public class FlowPath implements Cloneable {

  private List<IPathElement> _elements = new ArrayList<IPathElement>();
  private PathSimulationState _simulationState = new PathSimulationState();
  private State _state;
  private int _iBeginning;

  public FlowPath( IPathElement first ) {
    if( first != null ) {
      _elements.add( first );
    }
  }

  public void append( IPathElement element ) {
    _elements.add( element );
  }

  public List<IPathElement> getElements() {
    return Collections.unmodifiableList( _elements );
  }

  public int getSize() {
    return _elements.size();
  }

  /**
   * The element so many places before the last one (0 gives the last).
   */
  public IPathElement getElementPointerFromEnd( int iFromEnd ) {
    int index = _elements.size() - 1 - iFromEnd;
    return index < 0 ? null : _elements.get( index );
  }

  public PathSimulationState getSimulationState() {
    return _simulationState;
  }

  public PathSimulationState getSimulationContext() {
    return _simulationState;
  }

  public State getState() {
    return _state;
  }

  public void setState( State state ) {
    _state = state;
  }

  /**
   * The first element that a violation on this path shows (the elements before it are left out).
   */
  public void setViolationBeginning( int iBeginning ) {
    _iBeginning = iBeginning;
  }

  /**
   * Points at the path's last element.
   */
  public IFlowPathElementPointer getLastElementPointer() {
    final int iLast = _elements.size() - 1;
    return new IFlowPathElementPointer() {
      @Override
      public int getElementNumber() {
        return iLast;
      }
    };
  }

  /**
   * Points at the path's first element.
   */
  public IFlowPathElementPointer getFirstElementPointer() {
    return new IFlowPathElementPointer() {
      @Override
      public int getElementNumber() {
        return 0;
      }
    };
  }

  public IFlowPathElementPointer getViolationBeginningPointer() {
    final int iBeginning = _iBeginning;
    return new IFlowPathElementPointer() {
      @Override
      public int getElementNumber() {
        return iBeginning;
      }
    };
  }

  public ForwardContext getForwardContext() {
    return new ForwardContext();
  }

  /**
   * A copy with its own elements and simulated memory; the rule state is not copied.
   */
  @Override
  public FlowPath clone() {
    try {
      FlowPath clone = (FlowPath)super.clone();
      clone._elements = new ArrayList<IPathElement>( _elements );
      clone._simulationState = (PathSimulationState)UDeepCloning.getClone( _simulationState );
      return clone;
    } catch( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }

  /**
   * The calls open at the end of the path.
   */
  public static final class ForwardContext {

    public List<MethodCallPathElement> getCallStack() {
      return Collections.emptyList();
    }
  }
}
