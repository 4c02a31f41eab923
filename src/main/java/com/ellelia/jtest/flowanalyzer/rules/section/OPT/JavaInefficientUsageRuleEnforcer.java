/*
 * Follows each simulated path for a chain in which a collection yields a set or an iterator, the
 * iterator yields an object, and the object is then passed back to the collection. It reports a
 * violation when that use happens. postSimulation records regions into tracked-set packs on method
 * exits, when results exist, and checks uses on method entries. The packs are kept in the shared
 * rule state. One model stream feeds four matchers, one per step. A step only counts if the step
 * before it was recorded earlier on the same path.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.OPT;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.util.AbstractAffectedElementListener;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;

public class JavaInefficientUsageRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer
{
  
  private final IMethodCallMatcher<ModelMethodDescriptor> _getSetMatcher; //Returns Set
  
  private final IMethodCallMatcher<ModelMethodDescriptor> _mapUseMatcher; //Uses Map
  
  private final IMethodCallMatcher<ModelMethodDescriptor> _getIteratorMatcher; //Returns Iterator
  
  private final IMethodCallMatcher<ModelMethodDescriptor> _iteratorNextMatcher; //Calls Iterator.next

  /**
   * Names of the region sets inside a tracked-set pack; a pack is found again by looking up a
   * region within one of these named sets.
   */
  private static final String COLLECTION_TRACKED_SET = "collectionTrackedSet"; //$NON-NLS-1$

  private static final String KEY_SET_TRACKED_SET = "keySetTrackedSet"; //$NON-NLS-1$

  private static final String ITERATOR_TRACKED_SET = "iteratorTrackedSet"; //$NON-NLS-1$

  private static final String OBJECT_TRACKED_SET = "objectTrackedSet"; //$NON-NLS-1$

  
  public JavaInefficientUsageRuleEnforcer( final ParameterizableMap parameters, final IRuleDescriptor descriptor, final InputStream model )
  {
    super( parameters, descriptor );
    // The single model stream is read with four aspect interpreters. Each matcher below fetches
    // its modeler by the same aspect id, so an id and its matcher must be changed together.
    IModelersBuilder<ModelMethodDescriptor> builder = UModels.buildModel( new InputStream[] {model}, new IModelInterpreter[] {
      new SimpleModelAspectInterpreter( ModelAspectId.GET_SET_FROM_COLLECTION, "get_set" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.USE_COLLECTION, "use_collection" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.GET_ITER_FROM_COLLECTION, "get_iter" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.GET_OBJECT_FROM_ITER, "get_obj" )} ); //$NON-NLS-1$
    _getSetMatcher = new MethodCallMatcher( builder.getModeler( ModelAspectId.GET_SET_FROM_COLLECTION ) );
    _mapUseMatcher = new MethodCallMatcher( builder.getModeler( ModelAspectId.USE_COLLECTION ) );
    _getIteratorMatcher = new MethodCallMatcher( builder.getModeler( ModelAspectId.GET_ITER_FROM_COLLECTION ) );
    _iteratorNextMatcher = new MethodCallMatcher( builder.getModeler( ModelAspectId.GET_OBJECT_FROM_ITER ) );
  }


  /**
   * Installs the detector below, so the chain tracking runs for every path this enforcer
   * traverses.
   */
  protected ViolationDetector createViolationDetector( RuleState state )
  {
    return new JavaInefficientUsageViolationDetector( state );
  }

  private class JavaInefficientUsageViolationDetector extends TraverseAllPathsBeginWithMethodLeaderViolationDetector
  {
    
    public JavaInefficientUsageViolationDetector( RuleState state )
    {
      super( JavaInefficientUsageRuleEnforcer.this, state );
    }


    /**
     * super runs first so the simulation state, and with it the regions read below, reflects this
     * element.
     */
    @Override
    public void postSimulation( IPathElement element )
    {
      super.postSimulation( element );
      final RuleState ruleState = getState();
      if( element instanceof MethodExit )
      {
        final IMethodCall methodCall = ( (MethodExit)element ).getMethodCall();

        // On exit from a set-returning call, the returned set's region is recorded. This happens
        // only if the target collection has no pack yet, so later calls on the same collection
        // keep the first pack and its flag.
        UAffectedElement.invokeActionOnAffectedElement( _getSetMatcher, methodCall, getState(), new AbstractAffectedElementListener() {
          public void performAction( ILValue value, Region region )
          {
            Region thisRegion = getThisRegionFromMethodCall( methodCall );
            SimulationBasedRuleEnforcer.RuleState.TrackedSetPack trackedSetPack = ruleState.getTrackedSetPack( COLLECTION_TRACKED_SET, thisRegion );

            if( trackedSetPack == null )
            { //access to the set of this collection not detected yet
              // A set-based pack holds all four sets, because the set, the iterator, and the
              // object will each be added later.
              trackedSetPack = ruleState.addNewTrackedSetPack( new String[] {COLLECTION_TRACKED_SET, KEY_SET_TRACKED_SET, ITERATOR_TRACKED_SET,
                              OBJECT_TRACKED_SET} );
              addRegions( trackedSetPack, COLLECTION_TRACKED_SET, KEY_SET_TRACKED_SET, thisRegion, region );
            }
          }
        } );

        UAffectedElement.invokeActionOnAffectedElement( _getIteratorMatcher, methodCall, getState(), new AbstractAffectedElementListener() {
          public void performAction( ILValue value, Region region )
          {
            Region thisRegion = getThisRegionFromMethodCall( methodCall );
            // The iterator's target is looked up in the key-set set. For example, if keySet() on
            // map M returned region R1, then R1.iterator() finds M's pack and its result region R2
            // joins the iterator set.
            SimulationBasedRuleEnforcer.RuleState.TrackedSetPack trackedSetPack = ruleState.getTrackedSetPack( KEY_SET_TRACKED_SET, thisRegion );

            if( trackedSetPack != null )
            { // iterator taken from a tracked set
              trackedSetPack.addRegion( ITERATOR_TRACKED_SET, new Region[] {region} );
            }
            else
            { // iterator taken directly from the collection
              // With no tracked set, the iterator is treated as taken from the collection itself.
              // It gets its own pack without a key-set set, and the collection and iterator
              // regions are recorded at once.
              trackedSetPack = ruleState.addNewTrackedSetPack( new String[] {COLLECTION_TRACKED_SET, ITERATOR_TRACKED_SET, OBJECT_TRACKED_SET} );
              addRegions( trackedSetPack, COLLECTION_TRACKED_SET, ITERATOR_TRACKED_SET, thisRegion, region );
            }
          }
        } );

        UAffectedElement.invokeActionOnAffectedElement( _iteratorNextMatcher, methodCall, getState(), new AbstractAffectedElementListener() {
          public void performAction( ILValue value, Region region )
          {
            Region thisRegion = getThisRegionFromMethodCall( methodCall );
            // Only next() calls on an iterator already in the iterator set count. The returned
            // object's region is added for the later use check, and untracked iterators are
            // ignored.
            SimulationBasedRuleEnforcer.RuleState.TrackedSetPack trackedSetPack = ruleState.getTrackedSetPack( ITERATOR_TRACKED_SET, thisRegion );

            if( trackedSetPack != null )
            {
              // object obtained from a tracked iterator
              trackedSetPack.addRegion( OBJECT_TRACKED_SET, new Region[] {region} );
            }
          }
        } );

      }
      else if( element instanceof MethodEntering )
      {
        final IMethodCall methodCall = ( (MethodEntering)element ).getMethodCall();

        // Checked on method entry so the affected argument region can be compared before the
        // called method runs.
        UAffectedElement.invokeActionOnAffectedElement( _mapUseMatcher, methodCall, getState(), new AbstractAffectedElementListener() {
          public void performAction( final ILValue value, final Region region )
          {
            Region thisRegion = getThisRegionFromMethodCall( methodCall );
            final SimulationBasedRuleEnforcer.RuleState.TrackedSetPack trackedSetPack = ruleState.getTrackedSetPack( COLLECTION_TRACKED_SET, thisRegion );

            // A violation needs both a pack for the target collection and the argument region
            // among that pack's iterated objects.
            if( trackedSetPack != null && trackedSetPack.containRegion( OBJECT_TRACKED_SET, region ) )
            { //collection used with an object obtained from its own iteration
              // The first flag of the pack is parsed back from the string that addRegions stored.
              // That string is the path size minus one at the moment tracking began.
              int noOfOmittedElements = Integer.valueOf( (String)trackedSetPack.getFlags().iterator().next() ).intValue();
              String sMessage;
              ITyped targetObject = methodCall.getTargetObject();
              // A this target has nothing printable to name, so pattern 1 is used unformatted; any
              // other target fills pattern 0 with the target object.
              if( targetObject instanceof ThisReference )
              {
                sMessage = JavaInefficientUsageRuleEnforcer.this.getDescriptor().getErrorMessagePatterns()[1];
              }
              else
              {
                sMessage = UFormat.format( JavaInefficientUsageRuleEnforcer.this.getDescriptor().getErrorMessagePatterns()[0], new Object[] {methodCall.getTargetObject()} );
              }
              violateAndContinueFlow( sMessage, noOfOmittedElements );
              // The pack is cleared after reporting, so its recorded regions are emptied before
              // the flow continues.
              trackedSetPack.clear();
            }
          }
        } );
      }
    }


    /*
     * Adds both regions to the given sets and stores the current path size minus one
     * as a flag, later reported as the number of omitted elements.
     */
    private void addRegions( SimulationBasedRuleEnforcer.RuleState.TrackedSetPack trackedSetPack, String firstSet, String secondSet, Region thisRegion, Region region )
    {
      trackedSetPack.addRegion( firstSet, new Region[] {thisRegion} );
      trackedSetPack.addRegion( secondSet, new Region[] {region} );
      // Example: if the path holds 6 elements when tracking starts, the flag is "5". This count is
      // later reported as the omitted elements.
      int omittedElements = getPath().getSize() - 1;
      trackedSetPack.addFlag( String.valueOf( omittedElements ) );
    }


    private Region getThisRegionFromMethodCall( IMethodCall methodCall )
    {
      ITyped targetObject = methodCall.getTargetObject();
      // Expects a call with a target object whose first value is an ILValue. The region is read
      // from the current simulation state, so it reflects the state after postSimulation's super
      // call.
      Region thisRegion = USimulationStateReading.getRegion( getState().getSimulationState(), (ILValue)targetObject.getValues()[0] );
      return thisRegion;
    }

  }
}
