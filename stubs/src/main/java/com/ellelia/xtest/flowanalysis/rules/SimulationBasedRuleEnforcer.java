/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.PredefinedPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.SymbolicValue;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.ruleengine.IViolation;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.language.api.IModelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * An enforcer that walks the paths of a method's graph from its entry, simulating each element,
 * and lets its violation detector look at each element before and after. A path ends at the
 * method's exit, where an element would come a second time (a loop is passed once), or when the
 * walk's bounds are reached; at a fork each branch goes on with its own copy of the rule state.
 * A call is two path elements: entering the called method and leaving it, normally or by a throw.
 */
public abstract class SimulationBasedRuleEnforcer implements IRuleEnforcer {

  /** The most paths walked in one graph. */
  private static final int _MAX_PATHS = 4096;
  /** The most elements of one path. */
  private static final int _MAX_PATH_LENGTH = 1000;
  private static final IModelType[] _UNKNOWN_THROWN = new IModelType[] { null };

  private final List<Violation> _violations = new ArrayList<Violation>();
  private int _iPaths;

  protected abstract RuleState createRuleState( FlowPath startingPath, ITrackedSetFactory trackedSetFactory );

  protected abstract ViolationDetector createViolationDetector( RuleState state );

  @Override
  public IPresentationProvider getPresentationProvider( IViolation violation ) {
    return new PredefinedPresentationProvider( violation, violation.getImportantPoints(), null );
  }

  void addViolation( Violation violation ) {
    _violations.add( violation );
  }

  @Override
  public synchronized List<Violation> checkGraph( IMethodCfg graph ) {
    _violations.clear();
    _iPaths = 0;
    FlowPath path = new FlowPath( null );
    RuleState state = createRuleState( path, TrackedSet::new );
    state._enforcer = this;
    path.setState( state );
    ViolationDetector detector = createViolationDetector( state );
    walk( graph, graph.getLeader(), detector, state, Collections.newSetFromMap( new IdentityHashMap<IControlFlowElement, Boolean>() ) );
    return new ArrayList<Violation>( _violations );
  }

  private void walk( IMethodCfg graph, IControlFlowElement element, ViolationDetector detector, RuleState state,
                     Set<IControlFlowElement> passed ) {
    if( element == null || passed.contains( element ) || state.getPath().getSize() >= _MAX_PATH_LENGTH ) {
      return;
    }
    passed.add( element );
    detector.setState( state );
    if( element instanceof IMethodCall ) {
      IMethodCall call = (IMethodCall)element;
      if( !step( detector, new MethodEntering( call ), null ) ) {
        return;
      }
      List<IControlFlowElement> normal = element.getSuccessors();
      List<IControlFlowElement> exceptional = element.getExceptionalSuccessors();
      int count = normal.size() + exceptional.size();
      for( int i = 0; i < count; i++ ) {
        RuleState branchState = i < count - 1 ? copy( state ) : state;
        boolean bThrown = i >= normal.size();
        IControlFlowElement next = bThrown ? exceptional.get( i - normal.size() ) : normal.get( i );
        detector.setState( branchState );
        if( step( detector, new MethodExit( call, bThrown ? _UNKNOWN_THROWN : null ), null ) ) {
          continueWith( graph, next, detector, branchState, passed, i < count - 1 );
        }
      }
      return;
    }
    if( !step( detector, element, graph.getExit() ) || element == graph.getExit() ) {
      return;
    }
    List<IControlFlowElement> successors = new ArrayList<IControlFlowElement>( element.getSuccessors() );
    successors.addAll( element.getExceptionalSuccessors() );
    for( int i = 0; i < successors.size(); i++ ) {
      boolean bFork = i < successors.size() - 1;
      RuleState branchState = bFork ? copy( state ) : state;
      continueWith( graph, successors.get( i ), detector, branchState, passed, bFork );
    }
  }

  private void continueWith( IMethodCfg graph, IControlFlowElement next, ViolationDetector detector, RuleState state,
                             Set<IControlFlowElement> passed, boolean bFork ) {
    if( bFork && ++_iPaths > _MAX_PATHS ) {
      return;
    }
    Set<IControlFlowElement> branchPassed = passed;
    if( bFork ) {
      branchPassed = Collections.newSetFromMap( new IdentityHashMap<IControlFlowElement, Boolean>() );
      branchPassed.addAll( passed );
    }
    walk( graph, next, detector, state, branchPassed );
  }

  /**
   * Appends the element to the path, lets the detector look at it, simulates it; false when the
   * path ends here.
   */
  private static boolean step( ViolationDetector detector, IPathElement element, IControlFlowElement exit ) {
    RuleState state = detector.getState();
    state.getPath().append( element );
    if( !detector.preSimulation( element ) ) {
      return false;
    }
    simulate( state.getPath().getSimulationState(), element, exit );
    detector.postSimulation( element );
    return !detector.isFlowStopped();
  }

  /**
   * The effect of an element on the simulated memory: an assignment gives its place the value of
   * its expression, a call that returns gives its result place a new value, and the method's exit
   * takes the values of the method's own places.
   */
  private static void simulate( PathSimulationState memory, IPathElement element, IControlFlowElement exit ) {
    if( element instanceof ISimpleAssignment ) {
      ISimpleAssignment assignment = (ISimpleAssignment)element;
      ILValue place = assignment.getDefinedVariable();
      if( place == null ) {
        return;
      }
      IExpression expression = assignment.getDefiningExpression();
      Value value;
      if( expression instanceof ILValue ) {
        value = memory.getPlaceValue( (ILValue)expression );
      } else if( expression instanceof Value ) {
        value = (Value)expression;
      } else {
        value = new SymbolicValue( String.valueOf( expression ) );
      }
      memory.assign( place, value );
    } else if( element instanceof MethodExit ) {
      MethodExit methodExit = (MethodExit)element;
      ILValue result = methodExit.getMethodCall().getDefinedVariable();
      if( result != null && methodExit.getThrownTypes().length == 0 ) {
        memory.assign( result, new SymbolicValue( String.valueOf( methodExit.getMethodCall() ) ) );
      }
    } else if( element == exit ) {
      memory.leaveMethod();
    }
  }

  private static RuleState copy( RuleState state ) {
    try {
      return (RuleState)state.deepClone( new IdentityHashMap<Object, Object>() );
    } catch( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }

  /**
   * Makes the tracked sets of a rule state.
   */
  public interface ITrackedSetFactory {

    TrackedSet create();
  }

  /**
   * What a rule keeps along one path: the path (with its simulated memory) and the tracked sets,
   * the first of which is the default set.
   */
  public static class RuleState extends State {

    private FlowPath _path;
    private SimulationBasedRuleEnforcer _enforcer;
    private final ITrackedSetFactory _trackedSetFactory;
    private List<TrackedSet> _trackedSets = new ArrayList<TrackedSet>();
    private boolean _bActive = true;

    public RuleState( FlowPath path, ITrackedSetFactory trackedSetFactory ) {
      this( null, path, trackedSetFactory );
    }

    public RuleState( SimulationBasedRuleEnforcer enforcer, FlowPath path, ITrackedSetFactory trackedSetFactory ) {
      _enforcer = enforcer;
      _path = path;
      _trackedSetFactory = trackedSetFactory;
      _trackedSets.add( trackedSetFactory.create() );
    }

    SimulationBasedRuleEnforcer getEnforcer() {
      return _enforcer;
    }

    public FlowPath getPath() {
      return _path;
    }

    public PathSimulationState getSimulationState() {
      return _path.getSimulationState();
    }

    public List<TrackedSet> getTrackedSetsArrayList() {
      return _trackedSets;
    }

    public TrackedSet getDefaultTrackedSet() {
      return _trackedSets.get( 0 );
    }

    public TrackedSet addNewTrackedSet() {
      TrackedSet set = _trackedSetFactory.create();
      _trackedSets.add( set );
      return set;
    }

    public boolean isActive() {
      return _bActive;
    }

    public void activateViolationSearch() {
      _bActive = true;
    }

    /**
     * A copy with its own path, simulated memory and tracked sets.
     */
    @Override
    @SuppressWarnings( "rawtypes" )
    public IDeepCloneable deepClone( IdentityHashMap clones ) throws CloneNotSupportedException {
      RuleState clone = (RuleState)super.deepClone( clones );
      clone._path = _path.clone();
      clone._path.setState( clone );
      clone._trackedSets = new ArrayList<TrackedSet>( _trackedSets.size() );
      for( TrackedSet set : _trackedSets ) {
        clone._trackedSets.add( set.createSnapshotSet() );
      }
      return clone;
    }
  }
}
