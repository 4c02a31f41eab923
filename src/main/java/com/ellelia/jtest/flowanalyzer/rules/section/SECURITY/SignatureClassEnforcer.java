/*
 * Reports a forward-flow security violation when an object returned by a class-loader call yields
 * an object through a tainting call, and a forbidden method is later invoked on that object,
 * unless a verification step clears the tracking first. The suspicious-point matcher looks at
 * method exits that have a source location and records class-loader result regions in the rule
 * state. The violation detector then inspects each method exit that throws nothing and grows the
 * state in stages: reflection objects, verification objects, and verified clearing. It reports a
 * violation when a forbidden call's target reaches a tracked reflection object. All stages share
 * one SignatureClassRuleState per path, which keeps its regions in tracked sets plus the path
 * points used for violation comments.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.common.containers.Pair;
import com.ellelia.xtest.flowanalysis.analyser.FinishedFlowPath;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.PredefinedPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.ArrayRegion;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.dumping.USimulationStateDumping;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.internal.ReferenceDumper;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.internal.References;
import com.ellelia.xtest.flowanalysis.cfg.dumper.LValueDumper;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.NamedVariable;
import com.ellelia.xtest.flowanalysis.cfg.id.comparator.IdentifiableComparator;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.ruleengine.IViolation;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.flowanalysis.ruleengine.ViolationPathComments;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.SuspiciousPointMatcher;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.forward.ForwardRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.forward.ForwardSuspiciousPointMatcher;
import com.ellelia.xtest.flowanalysis.rules.forward.ForwardViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SingleAffectedValueInterpreter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignatureClassEnforcer extends ForwardRuleEnforcer {

	/**
	 * Five matchers, one per model aspect, each resolving a call to its model descriptor or null;
	 * the descriptor names which call values are affected.
	 */
	private final IMethodCallMatcher<ModelMethodDescriptor> _classLoaders;
	private final IMethodCallMatcher<ModelMethodDescriptor> _reflectionObjectsLoader;
	private final IMethodCallMatcher<ModelMethodDescriptor> _forbiddenMethodInvoke;
  private final IMethodCallMatcher<ModelMethodDescriptor> _verificationObject;
  private final IMethodCallMatcher<ModelMethodDescriptor> _verificationMethod;
	
	/**
	 * Every input stream is interpreted against all five aspects, so one model file can describe
	 * class loaders, tainting calls, forbidden calls and both verification kinds.
	 */
	protected SignatureClassEnforcer(ParameterizableMap parameters,
			                             IRuleDescriptor descriptor,
			                             InputStream[] inputStreams) {
		super(parameters, descriptor);
		
    IModelersBuilder<ModelMethodDescriptor> builder;
			builder = UModels.buildModel(inputStreams,
					new IModelInterpreter[] {
						new SingleAffectedValueInterpreter(ModelAspectId.CLASS_LOADER_MODEL, "taintedClassLoader"),
						new SingleAffectedValueInterpreter(ModelAspectId.TAINTING_METHOD_MODEL, "taintedRefObjLoader"), //$NON-NLS-1$
						new SingleAffectedValueInterpreter(ModelAspectId.FORBIDDEN_METHOD_MODEL, "taintedMethodInvoke"), //$NON-NLS-1$
            new SingleAffectedValueInterpreter(ModelAspectId.VERIFICATION_OBJECT_MODEL, "verificationObject"), //$NON-NLS-1$
            new SingleAffectedValueInterpreter(ModelAspectId.VERIFICATION_METHOD, "verificationMethod"), //$NON-NLS-1$
					});

			// Each matcher wraps the modeler built for the aspect registered under the same id
			// above, so the interpreter list and these lines must stay in step.
			_classLoaders = new MethodCallMatcher(builder.<ModelMethodDescriptor>getModeler(ModelAspectId.CLASS_LOADER_MODEL));
			_reflectionObjectsLoader = new MethodCallMatcher(builder.<ModelMethodDescriptor>getModeler(ModelAspectId.TAINTING_METHOD_MODEL));
			_forbiddenMethodInvoke = new MethodCallMatcher(builder.<ModelMethodDescriptor>getModeler(ModelAspectId.FORBIDDEN_METHOD_MODEL));
			_verificationObject = new MethodCallMatcher(builder.<ModelMethodDescriptor>getModeler(ModelAspectId.VERIFICATION_OBJECT_MODEL));
			_verificationMethod = new MethodCallMatcher(builder.<ModelMethodDescriptor>getModeler(ModelAspectId.VERIFICATION_METHOD));
	}
	
	@Override
	protected SuspiciousPointMatcher createSuspiciousPointMatcher(RuleState state) {
		return new SignatureClassSPMatcher(state);
	}
	
	private  final class SignatureClassSPMatcher extends ForwardSuspiciousPointMatcher {

		protected SignatureClassSPMatcher(RuleState state) {
			super(state);
		}

		@Override
		public void postSimulation(IPathElement element) {
			super.postSimulation(element);
			if (element.getCfgElement().getSourceLocation() == null) {
        return;
      }
      if (element instanceof MethodExit) {
			final SignatureClassRuleState state = (SignatureClassRuleState) getState();
			final MethodExit methodExit = (MethodExit) element;
			// Only calls matching the class-loader model start tracking; the simulation state is
			// passed so the match can depend on the current path.
			final ModelMethodDescriptor modelDescriptor = _classLoaders.getAssociatedObject(methodExit.getMethodCall(),
					methodExit.getTargetMethod(), getPath().getSimulationState());

			if (modelDescriptor == null) {
			  return;
			}
			// The descriptor picks which expressions of the call are affected, and those
			// expressions are mapped to memory regions in the current state.
			final List<ISimpleExpression> listOfElements = UAffectedElement.getAffectedElements(modelDescriptor, methodExit.getMethodCall(), getState());
			final Set<Region> listOfRegions = UAffectedElement.getRegions(listOfElements, state); 

			for (final Region region : listOfRegions) {
				// The cause point is the index of this exit in the path (size minus one); it is
				// overwritten on each class-loader match, so comments point at the latest one.
				state.addClassLoaderRegion(region);
				state.setCauseElement(new Pair<MethodExit, Integer>(methodExit, getPath().getSize()-1));
			}
			// Violation search is switched on only while this matcher is the state's active one;
			// if no regions were found the state is unchanged but search may still start.
			if(state.isActive(this)){
				state.activateViolationSearch();
      }
			}
		}
	}

	/**
	 * Same filter as the start of SignatureClassSPMatcher.postSimulation: only method exits with a
	 * known source location can begin a path.
	 */
	public boolean canBeSuspiciousPointImpl(IPathElement element){
		return (element.getCfgElement().getSourceLocation() != null) && (element instanceof MethodExit);
	}

	@Override
	public IPresentationProvider getPresentationProvider(
			IViolation violation) {
		// Shows the violation's important points and comments, with presentation starting at the
		// element where the violation path begins.
		return new PredefinedPresentationProvider(violation,
				violation.getImportantPoints(), violation.getBeginning().getPathElement(), null, violation.getComments());
	}

	@Override
	protected RuleState createRuleState(FlowPath startingPath, ITrackedSetFactory trackedSetFactory) {
		return new SignatureClassRuleState(startingPath, trackedSetFactory);
	}

	@Override
	protected ViolationDetector createViolationDetector(RuleState state) {
		return new SignatureClassViolationDetector(state);
	}
	
	/**
	 * Runs after a suspicious point is found and moves the rule state forward on each later method
	 * exit.
	 */
	private class SignatureClassViolationDetector extends ForwardViolationDetector {

		protected SignatureClassViolationDetector(RuleState ruleState) {
			super(ruleState);
		}

		@Override
		public void postSimulation(IPathElement element) {
			super.postSimulation(element);
			final SignatureClassRuleState state = (SignatureClassRuleState) getState();
			// Exits that carry thrown types are skipped, so a call that ends by throwing neither
			// taints, verifies nor triggers a report.
			if((element instanceof MethodExit) && (((MethodExit)element).getThrownTypes().length == 0)){
				final MethodExit methodExit = ((MethodExit)element);
				ITyped targetObject = methodExit.getMethodCall().getTargetObject(); 
				// Static calls or calls whose target has no known region stop here, because every
				// check below keys on the target object's region.
				final Region region = (targetObject == null)
						? null : USimulationState.getReferenceRegion(targetObject, getSimulationContext());
				if(region == null){
					return;
				}
				// Order matters: a forbidden call is checked before this exit's verification
				// effects apply, and a verification object is recorded before a verification
				// method on the same exit could use it.
				checkIsRefObjLoader(methodExit, state, region);
				checkIsTaintetMethodInvoke(methodExit, state, region);
        checkIsVerificationObject(region, methodExit, state);
        checkIsVerificationMethod(region, methodExit, state);
			}
		}

    /**
     * A verification-method call on a known verification object clears all tracking on this path,
     * so later forbidden calls are not reported.
     */
    private void checkIsVerificationMethod(final Region region,
        final MethodExit methodExit, final SignatureClassRuleState state) {
      final ModelMethodDescriptor modelDescriptor = _verificationMethod
          .getAssociatedObject(methodExit.getMethodCall(),
              methodExit.getTargetMethod(), getPath().getSimulationState());
      
      if(modelDescriptor != null && state.isVerificationObjectRegion(region)){
        state.verified();
      }
    }

    /**
     * A verification object counts only when its target is a class-loader region or already a
     * verification object, which lets verification objects be derived from one another.
     */
    private void checkIsVerificationObject(final Region region,
        final MethodExit methodExit, final SignatureClassRuleState state) {
      final ModelMethodDescriptor modelDescriptor = _verificationObject
          .getAssociatedObject(methodExit.getMethodCall(),
              methodExit.getTargetMethod(), getPath().getSimulationState());
      
      if(modelDescriptor != null){
        if(!state.isClassLoaderRegion(region) && !state.isVerificationObjectRegion(region)){
          return;
        }
        final List<ISimpleExpression> listOfElements = UAffectedElement
            .getAffectedElements(modelDescriptor, methodExit.getMethodCall(),
                getState());
        final Set<Region> listOfRegions = UAffectedElement.getRegions(
            listOfElements, state);
              
        for(final Region reg : listOfRegions){
          state.addVerificationObjectRegion(reg);
        }
      }
    }

    /**
     * A tainting call counts only on a class-loader region; each affected region gets its own
     * tracked set and the path point of this exit.
     */
    private void checkIsRefObjLoader(final MethodExit methodExit,
				final SignatureClassRuleState state, final Region region) {
			final ModelMethodDescriptor modelDescriptor = _reflectionObjectsLoader
			.getAssociatedObject(methodExit.getMethodCall(),
					methodExit.getTargetMethod(), getPath().getSimulationState());
		if(modelDescriptor != null){
			if(!state.isClassLoaderRegion(region)){
				return;
			}
			final List<ISimpleExpression> listOfElements = UAffectedElement.getAffectedElements(modelDescriptor, methodExit.getMethodCall(), getState());
			final Set<Region> listOfRegions = UAffectedElement.getRegions(listOfElements, state);
				
			for(final Region reg : listOfRegions){
				state.addReflectionObjectRegion(reg, new Pair<MethodExit, Integer>(methodExit, getPath().getSize()-1));
			}
		}
		}

		/**
		 * Reports only when the target region is reached from a reflection-object tracked set; the
		 * first matching set's point is used in the comments.
		 */
		private void checkIsTaintetMethodInvoke(final MethodExit methodExit,
				final SignatureClassRuleState state, final Region region) {
			final ModelMethodDescriptor modelDescriptor = _forbiddenMethodInvoke
			.getAssociatedObject(methodExit.getMethodCall(),
					methodExit.getTargetMethod(), getPath().getSimulationState());
			if(modelDescriptor != null){
				final int idx = state.getRefObjTrackedSetIndex(region);
				if(idx == -1){
					return;
				}
				final Pair<MethodExit, Integer> importantPoint = state.getImportantPoint(idx);
	        	final Pair<MethodExit, Integer> causeElement = state.getCauseElement();
	        	
	        	violate(methodExit, state, importantPoint, causeElement);
			}
		}

		/**
		 * Adds two path comments, one at the class-loader cause and one at the tainting call;
		 * their indices also become the violation's important points.
		 */
		private void violate(final MethodExit methodExit,
				final SignatureClassRuleState state,
				final Pair<MethodExit, Integer> importantPoint,
				final Pair<MethodExit, Integer> causeElement) {
			final ViolationPathComments comments = new ViolationPathComments();
	        comments.append(causeElement.getSecond(),UFormat.format(Messages.SIGCLASS_CALL_METHOD_2,	 new Object[] { causeElement.getFirst().getTargetMethod().getName() }));
	        comments.append(importantPoint.getSecond(),UFormat.format(Messages.SIGCLASS_CALL_METHOD_1, new Object[] { importantPoint.getFirst().getTargetMethod().getName() }));
	        	
	        // The violation copies the current path, so further simulation of the live path does
	        // not change the reported one.
	        final Violation violation = new Violation(new FinishedFlowPath(getPath()),
					                                              getPath().getViolationBeginningPointer(),
					                                              getState().getEnforcer(),getMessage(methodExit, state),
					                                              'P',
					                                              comments.keySet(),
					                                              comments);
			this.violate(violation);
		}

		/**
		 * Builds the message from the forbidden call, prefixed with the target variable name when
		 * the target is a named variable, e.g. "m.invoke".
		 */
		private String getMessage(final MethodExit methodExit,
				final SignatureClassRuleState state) {
			String dangeraousMethodCall = ""; //$NON-NLS-1$
			ITyped targetObject = methodExit.getMethodCall().getTargetObject();
			if(targetObject instanceof NamedVariable){
				dangeraousMethodCall += ((NamedVariable) targetObject).getName() + "."; //$NON-NLS-1$
			}
			dangeraousMethodCall += methodExit.getTargetMethod().getName();
			String className = "unknown"; //$NON-NLS-1$
			
			// The class name comes from the first class-loader region that has references whose
			// dump is non-null; regions without references are skipped.
			final Iterator<Region> it = state.getDefaultTrackedSet().getContainer().iterator();
			while(it.hasNext()){
				References references = USimulationState.getReferences(getState().getSimulationState(),it.next(), IdentifiableComparator.INSTANCE);
				
				if(references.isEmpty()){
					continue;
				}
				final String sReferences = USimulationStateDumping.dumpReferences(
						new ReferenceDumper(true, new LValueDumper(true)),
					    references);
				if(sReferences != null){
					className = sReferences;
					break;
				}
			}
			// With no class name found, the second pattern is used with only the call text;
			// otherwise the first pattern gets the call text and the class name.
			if(className.equals("unknown")) //$NON-NLS-1$
				return UFormat.format(SignatureClassEnforcer.this.getDescriptor().getErrorMessagePatterns()[1], new Object[] {dangeraousMethodCall});
			else
			return UFormat.format(SignatureClassEnforcer.this.getDescriptor().getErrorMessagePatterns()[0], new Object[] {dangeraousMethodCall, className});
		}

	}
	
	/**
	 * Path-local tracking: the default tracked set holds class-loader regions, index 1 holds
	 * verification objects, and index 2 upward holds one set per reflection-object region.
	 */
	protected final class SignatureClassRuleState extends RuleState {
		
		/**
		 * Next free index for a reflection-object set; it starts at 2 and only grows.
		 */
		private int _refObjectIndex = 2;
        private int _verObjindex = 1;
        private Pair<MethodExit, Integer> _causeElement;
        /**
         * Maps a reflection-object set index to the path point of the tainting call that filled
         * it.
         */
        private HashMap<Integer, Pair<MethodExit, Integer>> _mapMethodExit = new HashMap<Integer, Pair<MethodExit, Integer>>();

		public SignatureClassRuleState(FlowPath path, ITrackedSetFactory trackedSetFactory) {
			super(SignatureClassEnforcer.this, path, trackedSetFactory);
		}

        public void addClassLoaderRegion(Region region) {
			getDefaultTrackedSet().add(region);
		}

		public boolean isClassLoaderRegion(Region region){
			return getDefaultTrackedSet().contains(region);
		}

		/**
		 * Pads the list with new sets until the index exists. For example, on the first call with
		 * three or fewer sets it stores at index 2, records the point under key 2, and moves to 3.
		 */
		public void addReflectionObjectRegion(Region region, final Pair<MethodExit, Integer> methodExit) {
			while(getTrackedSetsArrayList().size()<=_refObjectIndex){
				addNewTrackedSet();
			}
			_mapMethodExit.put(_refObjectIndex, methodExit);
			getTrackedSetsArrayList().get(_refObjectIndex).add(region);
			_refObjectIndex++;
		}

		/**
		 * Returns the first index from 2 upward whose set reaches the region, or -1 when no such
		 * set exists.
		 */
		public int getRefObjTrackedSetIndex(final Region region) {
			if(getTrackedSetsArrayList().size() <= 2){
				return -1;
			}
			for(int i = 2; i< getTrackedSetsArrayList().size(); i++){
			final TrackedSet trackedSet = getTrackedSetsArrayList().get(i);
				// Iterates a snapshot because checkRegionReference may add regions to the set
				// while it is being searched.
				for(final Region reg : trackedSet.createSnapshotSet()){
					if(checkRegionReference(trackedSet, region, reg, new HashSet<Region>())){
						return i;			
					}
				}	
			}
			return -1;
		}

		public Pair<MethodExit, Integer> getImportantPoint(final int key) {
			return _mapMethodExit.get(key);
		}
		
		/**
		 * True if the region is in the verification set directly or is reachable through
		 * references from any of its regions; false if that set was never created.
		 */
		public boolean isVerificationObjectRegion(final Region region){
		  if(getTrackedSetsArrayList().size() <= _verObjindex){
		    return false;
		  }
		  if(getTrackedSetsArrayList().get(_verObjindex).contains(region)){
		    return true;
		  }
      for (final Region reg : getTrackedSetsArrayList().get(_verObjindex)
          .createSnapshotSet()) {
        if (checkRegionReference(getTrackedSetsArrayList().get(_verObjindex), region, reg, new HashSet<Region>())) {
          return true;
        }
      }
          return false;
		}

		/**
		 * Pads the list so index 1 exists before adding.
		 */
		public void addVerificationObjectRegion(Region region) {
      while(getTrackedSetsArrayList().size()<=_verObjindex){
        addNewTrackedSet();
      }
      getTrackedSetsArrayList().get(_verObjindex).add(region);
    }

    /**
     * Empties every set in the tracked-set list; the reflection index and the point map are left
     * as they are.
     */
    public void verified(){
      for(final TrackedSet trackedSet : getTrackedSetsArrayList()){
        trackedSet.clear();
      }
    }

    public Pair<MethodExit, Integer> getCauseElement() {	
			return _causeElement;
		}

		public void setCauseElement(Pair<MethodExit, Integer> causeElement) {
			this._causeElement = causeElement;
		}

        
        /**
         * Depth-first search from a tracked region toward the queried region through array
         * sub-regions and reference targets; the visited set stops cycles.
         */
        private boolean checkRegionReference(TrackedSet trackedSet, Region region,
    	        Region regionFromTrackedSet, Set<Region> visitedRegoins) {
    		
    		if(visitedRegoins.contains(regionFromTrackedSet)){
    			return false;
    		}
    		visitedRegoins.add(regionFromTrackedSet);
    		
    		if(region.equals(regionFromTrackedSet)){
    			return true;
    		}
    		
    		// When the queried region references the tracked region directly, that target is added
    		// to the set, so later lookups match it at once.
    		final Region refRegion = USimulationStateReading.getReferenceTarget(getSimulationState(), region);
    		if((refRegion != null) && refRegion.equals(regionFromTrackedSet)){
    			trackedSet.add(refRegion);
    			return true;
    		}
    		
    		// Array regions are searched element by element, and null slots are skipped; other
    		// regions follow at most one reference target.
    		if(regionFromTrackedSet instanceof ArrayRegion){
    			final Region[] subRegions = ((ArrayRegion) regionFromTrackedSet)
    					.getSubRegions();
    			for (final Region subRegion : subRegions) {
    				if(subRegion == null){
    					continue;
    				}
    				if (checkRegionReference(trackedSet, region,
    					          subRegion, visitedRegoins)) {
    						return true;
    				}
    			}
    		} else {
    			final Region refTargetRegion = USimulationStateReading.getReferenceTarget(getSimulationState(), regionFromTrackedSet);
    			if(refTargetRegion != null){
    				return checkRegionReference(trackedSet, region, refTargetRegion, visitedRegoins);
    			}
    		}
    		return false;	
    	}

		@Override
        @SuppressWarnings({"unchecked", "rawtypes"})
		public IDeepCloneable deepClone(IdentityHashMap clones)
				throws CloneNotSupportedException {
			final SignatureClassRuleState clone = (SignatureClassRuleState) super.deepClone(clones);
			// The clone gets its own map so later additions on one path do not appear on the
			// other; the Pair values themselves are shared.
			clone._mapMethodExit = new HashMap<Integer, Pair<MethodExit,Integer>>();
			
			for(final Map.Entry<Integer, Pair<MethodExit, Integer>> entry : _mapMethodExit.entrySet()){
				clone._mapMethodExit.put(entry.getKey(), entry.getValue());
			}
			return clone;
		}
	}
}
