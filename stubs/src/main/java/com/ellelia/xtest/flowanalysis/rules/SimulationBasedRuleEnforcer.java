/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.PredefinedPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.SymbolicValue;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.internal.RegionAssignmentInfo;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.BranchStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast.CastOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.ruleengine.IViolation;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An enforcer that walks the paths of a method's graph from its entry, simulating each element,
 * and lets its violation detector look at each element before and after. A path ends at the
 * method's exit, where an element would come a second time (a loop is passed once), or when the
 * walk's bounds are reached; at a fork each branch goes on with its own copy of the rule state.
 * Taking a branch assumes its condition on the path's values; a branch that what the path
 * assumed already rules out is not followed.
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
  private IMethodCfg _graph;

  protected abstract RuleState createRuleState( FlowPath startingPath, ITrackedSetFactory trackedSetFactory );

  protected abstract ViolationDetector createViolationDetector( RuleState state );

  @Override
  public IPresentationProvider getPresentationProvider( IViolation violation ) {
    return new PredefinedPresentationProvider( violation, violation.getImportantPoints(), null );
  }

  void addViolation( Violation violation ) {
    _violations.add( violation );
  }

  /**
   * What the paths of the check in progress are built in: the graph being walked (null between
   * checks).
   */
  public IMethodCfg getPathBuildingEnvironment() {
    return _graph;
  }

  @Override
  public synchronized List<Violation> checkGraph( IMethodCfg graph ) {
    _violations.clear();
    _iPaths = 0;
    _graph = graph;
    FlowPath path = new FlowPath( null );
    RuleState state = createRuleState( path, TrackedSet::new );
    state._enforcer = this;
    path.setState( state );
    ViolationDetector detector = createViolationDetector( state );
    try {
      walk( graph, graph.getLeader(), detector, state, Collections.newSetFromMap( new IdentityHashMap<IControlFlowElement, Boolean>() ) );
    } finally {
      _graph = null;
    }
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
      // a branch that the path's values rule out is not followed
      if( assumeBranch( branchState.getSimulationState(), element, successors.get( i ) ) ) {
        continueWith( graph, successors.get( i ), detector, branchState, passed, bFork );
      }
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
    PathSimulationState memory = state.getPath().getSimulationState();
    ILValue place = getAssignedPlace( element );
    Region previous = place == null ? null : memory.getHeldRegion( place );
    simulate( memory, element, exit );
    if( previous != null && memory.getValue( previous ) == null ) {
      detector.regionAssignment( previous, memory.getPlaceValue( place ), new RegionAssignmentInfo( element, place ) );
    }
    detector.postSimulation( element );
    return !detector.isFlowStopped();
  }

  /**
   * The effect of an element on the simulated memory: an assignment gives its place the value of
   * its expression, a call that returns gives its result place a new value, and the method's exit
   * takes the values of the method's own places.
   */
  static void simulate( PathSimulationState memory, IPathElement element, IControlFlowElement exit ) {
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
      } else if( expression instanceof CastOperatorExpression && !isPrimitive( ( (CastOperatorExpression)expression ).getType() ) ) {
        // a cast of a reference is the same object
        value = USimulationStateReading.getValue( memory, expression.getValues()[0] );
      } else if( expression instanceof Value ) {
        value = (Value)expression;
      } else {
        value = new SymbolicValue( String.valueOf( expression ) );
        if( expression instanceof UnaryOperatorExpression && ( (UnaryOperatorExpression)expression ).getOperator() == UnaryOperator.NOT ) {
          memory.assumeNegation( value, USimulationStateReading.getValue( memory, expression.getValues()[0] ) );
        }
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

  private static boolean isPrimitive( IModelGeneralType type ) {
    return type != null && type.isPrimitive();
  }

  /**
   * The place that the element gives a new value to, or null.
   */
  private static ILValue getAssignedPlace( IPathElement element ) {
    if( element instanceof ISimpleAssignment ) {
      return ( (ISimpleAssignment)element ).getDefinedVariable();
    }
    if( element instanceof MethodExit && ( (MethodExit)element ).getThrownTypes().length == 0 ) {
      return ( (MethodExit)element ).getMethodCall().getDefinedVariable();
    }
    return null;
  }

  /**
   * When the element is a two-way branch, what the taking of the successor says: its control
   * value is true (the first successor) or false (the second). False when the path already says
   * otherwise, so that the successor cannot be reached on it.
   */
  static boolean assumeBranch( PathSimulationState memory, IPathElement element, IPathElement successor ) {
    if( !( element instanceof BranchStatement ) || successor == null ) {
      return true;
    }
    BranchStatement branch = (BranchStatement)element;
    List<IControlFlowElement> successors = branch.getSuccessors();
    IControlFlowElement next = successor.getCfgElement();
    if( successors.size() != 2 || successors.get( 0 ) == successors.get( 1 ) || !successors.contains( next ) ) {
      return true;
    }
    ISimpleExpression control = branch.getControlValue();
    Value value = USimulationStateReading.getValue( memory, control );
    IModelGeneralType type = control instanceof ITyped ? ( (ITyped)control ).getType() : null;
    return value == null || memory.assumeEquality( value, BooleanConstant.get( type, next == successors.get( 0 ) ) );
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
    private List<TrackedSetPack> _trackedSetPacks = new ArrayList<TrackedSetPack>();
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

    public SimulationBasedRuleEnforcer getEnforcer() {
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

    /**
     * A new pack of empty tracked sets of the names, followed along the path from here.
     */
    public TrackedSetPack addNewTrackedSetPack( String[] aSetNames ) {
      TrackedSetPack pack = new TrackedSetPack();
      for( String sName : aSetNames ) {
        pack._sets.put( sName, _trackedSetFactory.create() );
      }
      _trackedSetPacks.add( pack );
      return pack;
    }

    /**
     * The first pack whose set of the name holds the region, or null.
     */
    public TrackedSetPack getTrackedSetPack( String sSetName, Region region ) {
      for( TrackedSetPack pack : _trackedSetPacks ) {
        if( pack.containRegion( sSetName, region ) ) {
          return pack;
        }
      }
      return null;
    }

    public boolean isActive() {
      return _bActive;
    }

    /**
     * Whether the matcher looks for the points where the search begins on this path (it follows
     * this state).
     */
    public boolean isActive( SuspiciousPointMatcher matcher ) {
      return matcher != null && matcher.getState() == this;
    }

    /**
     * The search begins at the path's last element (the point just found): the violations found
     * on the path from now on show it from there.
     */
    public void activateViolationSearch() {
      _bActive = true;
      _path.setViolationBeginning( Math.max( 0, _path.getSize() - 1 ) );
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
      clone._trackedSetPacks = new ArrayList<TrackedSetPack>( _trackedSetPacks.size() );
      for( TrackedSetPack pack : _trackedSetPacks ) {
        clone._trackedSetPacks.add( pack.createSnapshotPack() );
      }
      return clone;
    }

    /**
     * Tracked sets kept together under names (for example a collection, the set taken from it
     * and its iterator), with flags that the rule notes on the pack.
     */
    public static class TrackedSetPack {

      private final Map<String, TrackedSet> _sets = new LinkedHashMap<String, TrackedSet>();
      private final List<String> _flags = new ArrayList<String>();

      /**
       * Adds the regions to the set of the name (a name the pack was not made with is ignored).
       */
      public void addRegion( String sSetName, Region[] regions ) {
        TrackedSet set = _sets.get( sSetName );
        for( int i = 0; set != null && i < regions.length; i++ ) {
          set.add( regions[i] );
        }
      }

      public boolean containRegion( String sSetName, Region region ) {
        TrackedSet set = _sets.get( sSetName );
        return set != null && set.contains( region );
      }

      public void addFlag( String sFlag ) {
        _flags.add( sFlag );
      }

      public List<String> getFlags() {
        return Collections.unmodifiableList( _flags );
      }

      /**
       * Empties every set of the pack and drops its flags: nothing is followed by it any more.
       */
      public void clear() {
        for( TrackedSet set : _sets.values() ) {
          set.clear();
        }
        _flags.clear();
      }

      TrackedSetPack createSnapshotPack() {
        TrackedSetPack snapshot = new TrackedSetPack();
        for( Map.Entry<String, TrackedSet> entry : _sets.entrySet() ) {
          snapshot._sets.put( entry.getKey(), entry.getValue().createSnapshotSet() );
        }
        snapshot._flags.addAll( _flags );
        return snapshot;
      }
    }
  }
}
