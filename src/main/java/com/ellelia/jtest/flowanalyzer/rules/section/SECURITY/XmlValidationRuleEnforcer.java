/*
 * Reports parse calls made on XML parser objects whose input has not been set up for validation,
 * found by simulating each path from a method's start. postSimulation tracks the memory regions of
 * objects made by factory newInstance calls, of new parsers, and of XML readers obtained from
 * tracked objects. Calls matching the validation model add or remove the affected region depending
 * on whether their parameters break the correct-value constraints. preSimulation then reports
 * entry into a parse method whose target is tracked. The rule state maps each tracked variable to
 * the path element numbers where it and its source objects were created, and those numbers are
 * attached to the violation.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.common.clone.UDeepCloning;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IFlowPathElementPointer;
import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.PredefinedPresentationProvider;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IMethodCall;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCallPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.GlobalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.ruleengine.IViolation;
import com.ellelia.xtest.flowanalysis.rules.CorrectValuesConstraintResolver;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.flowanalysis.rules.util.ULValueConstraint;
import com.ellelia.xtest.flowanalysis.rules.util.UTracked;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.models.CorrectValueMethodDescriptor;
import com.ellelia.xtest.language.api.models.ILValueConstraint;
import com.ellelia.xtest.language.api.models.IMethodDescriptor;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.MethodDescriptor;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

public class XmlValidationRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {
  /**
   * Each matcher returns the model descriptor for a call that fits its model aspect, or null;
   * postSimulation and preSimulation test these results for null to choose a case.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _saxParserParseMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _correctValueMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _newSaxParserMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _newSaxFactoryMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _newXmlReaderMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _validateMatcher;
  
  protected XmlValidationRuleEnforcer( ParameterizableMap parameters, IRuleDescriptor descriptor,
                                      InputStream[] modelUrls ) {
    super( parameters, descriptor );

    // Each interpreter binds one model aspect id to a label, and UModels.buildModel reads
    // modelUrls with them to build one modeler per aspect.
    IModelInterpreter[] aModelInterpreters = new IModelInterpreter[] {
      new SimpleModelAspectInterpreter( ModelAspectId.THIS_SAXPARSER_PARSE_MODEL, "this_parser" ),
      new SimpleModelAspectInterpreter( ModelAspectId.NEW_SAXPARS_AND_DOCBUILD_MODEL, "new_saxparser" ),
      new SimpleModelAspectInterpreter( ModelAspectId.NEW_INSTANCE_FACTORY_MODEL, "this_saxfactory" ),
      new SimpleModelAspectInterpreter( ModelAspectId.THIS_XMLREADER_MODEL, "this_xml_reader" ),
      new SimpleModelAspectInterpreter( ModelAspectId.VALIDATION_MODEL, "validation" )
    };
      
    // construct model for CorrectValues Constraint that fulfil the initial model of validation methods
    final IModelersBuilder<ModelMethodDescriptor> validateBuilder = (new CorrectValuesConstraintResolver()).getModelersBuilder( modelUrls );
    final IModelersBuilder<ModelMethodDescriptor> builder = UModels.buildModel( modelUrls, aModelInterpreters );
    // The correct-value modeler comes from CorrectValuesConstraintResolver's own builder, while
    // the other five matchers share the builder built from the interpreters above.
    _correctValueMatcher = new MethodCallMatcher(validateBuilder.getModeler( ModelAspectId.CORRECT_VALUE_MODEL ));
    
    _saxParserParseMatcher = new MethodCallMatcher(builder.getModeler( ModelAspectId.THIS_SAXPARSER_PARSE_MODEL ));
    _newSaxParserMatcher = new MethodCallMatcher(builder.getModeler( ModelAspectId.NEW_SAXPARS_AND_DOCBUILD_MODEL ));
    _newSaxFactoryMatcher = new MethodCallMatcher(builder.getModeler(ModelAspectId.NEW_INSTANCE_FACTORY_MODEL));
    _newXmlReaderMatcher = new MethodCallMatcher(builder.getModeler(ModelAspectId.THIS_XMLREADER_MODEL));
    _validateMatcher = new MethodCallMatcher(builder.getModeler(ModelAspectId.VALIDATION_MODEL));
  }

  @Override
  protected ViolationDetector createViolationDetector( RuleState state ) {
    return new XmlValidationViolationDetector( state );
  }

  @Override
  protected RuleState createRuleState( FlowPath startingPath, ITrackedSetFactory trackedSetFactory ) {
    return new XmlValidationRuleState( startingPath, trackedSetFactory );
  }

  private final class XmlValidationViolationDetector extends TraverseAllPathsBeginWithMethodLeaderViolationDetector {
    
    protected XmlValidationViolationDetector( RuleState ruleState ) {
      super( ruleState );
    }

    @Override
    public boolean preSimulation( IPathElement element ) {
      
      // Only method entries are checked, and the descriptor is non-null only when the entered
      // method fits the parse model.
      if (element instanceof MethodEntering) {
        MethodEntering methodEntering = (MethodEntering) element;
        final MethodDescriptor methodSaxParserDescriptor = (MethodDescriptor) _saxParserParseMatcher
            .getAssociatedObject(methodEntering.getMethodCall(), methodEntering.getTargetMethod(),
                getState().getSimulationState());

        // The call's target object becomes the violated variable, so getViolationImportantPoints
        // looks up the element numbers recorded for it; if addToTracked never recorded it, that
        // lookup yields null.
        ITyped iTyped = methodEntering.getMethodCall().getTargetObject();
        if ( methodSaxParserDescriptor != null && isThisRegionInTrackedSet( methodEntering ) ) {
          XmlValidationRuleState state = (XmlValidationRuleState) getState();
          state.setViolatedVariable( iTyped );
          Set<Integer> importantElements = state.getViolationImportantPoints();

          // The report uses the first error message pattern of the rule descriptor.
          violateAndContinueFlow( getDescriptor().getErrorMessagePatterns()[0], importantElements);
        }
      }
      // The base preSimulation runs on every element, whether or not a violation was reported.
      return super.preSimulation( element );
    }

    /**
     * Checks whether any of the affected parameters' constraints of given method is broken.
     * 
     * @return
     *         <code>true</code> if any parameter's constraint is broken
     */
    boolean isParamConstraintBroken(CorrectValueMethodDescriptor des, MethodExit methodExit) {
      // Parameters and descriptor entries are matched by position, so only positions the
      // descriptor marks as affected are checked; with two parameters and only index 1 affected,
      // index 0 is skipped.
      final ISimpleExpression[] parameters = methodExit.getMethodCall().getParameters();
      for (int index = 0; index < parameters.length; index++) {
        if (des.getParameterDescriptor(index).isAffected()) {
          final ILValueConstraint constraint = des.getParameterConstraint(index);
          // if the constraint is null, check from different aspects
          if (null == constraint) {
            if (parameters[index] instanceof GlobalVariable) {
              final GlobalVariable glob = (GlobalVariable) parameters[index];
              if ("org.jdom2.input.sax.XMLReaders".equals(glob.getType().getName()) //$NON-NLS-1$
                  && "NONVALIDATING".equals(glob.getName())) { //$NON-NLS-1$
                return true;
              }
            }
            if (parameters[index] instanceof ILValue && UTracked.containsTracked((ILValue) parameters[index], getState())) {
              return true;
            }
            // A value that is null or is not a NullReference falls through to the next parameter.
            final Value value = USimulationStateReading.getValue(getPath().getSimulationState(), parameters[index]);
            if (value instanceof NullReference) {
              return true;
            }
          } else {
            // With a constraint, a parameter whose value cannot be read is treated as not broken.
            final Value value = USimulationStateReading.getValue(getPath().getSimulationState(), parameters[index]);
            if (null != value && ULValueConstraint.isConstraintBroken(getState(), value, constraint)) {
              return true;
            }
          }
        }
      }
      // Reached when no affected parameter breaks its constraint, including calls with no
      // parameters.
      return false;
    }

    @Override
    public void postSimulation( IPathElement element ) {
      // The base simulation runs first, so the state the matchers read already reflects this exit.
      super.postSimulation( element );

      if ( !(element instanceof MethodExit) ) {
        return;
      }

      // for the method Call, which matches model of correctValue Method
      MethodExit methodExit = (MethodExit) element;
      IMethodCall call = methodExit.getMethodCall();
      IModelMethod targetMethod = methodExit.getTargetMethod();
      PathSimulationState pathState = getState().getSimulationState();
      
      // All five matchers are asked about the same call, and one call may fit several models; the
      // blocks below then run in this order on it.
      IMethodDescriptor correctValueDescriptor = (IMethodDescriptor) _correctValueMatcher.getAssociatedObject(  call, targetMethod, pathState );
      IMethodDescriptor methodNewSaxFactoryDescriptor   = (IMethodDescriptor) _newSaxFactoryMatcher.getAssociatedObject(  call, targetMethod, pathState );
      IMethodDescriptor methodNewXmlReaderDescriptor   = (IMethodDescriptor) _newXmlReaderMatcher.getAssociatedObject(  call, targetMethod, pathState );
      IMethodDescriptor methodNewSaxParserDescriptor   = (IMethodDescriptor) _newSaxParserMatcher.getAssociatedObject(  call, targetMethod, pathState );
      IMethodDescriptor validateDescriptor 				 = (IMethodDescriptor) _validateMatcher.getAssociatedObject(  call, targetMethod, pathState );

      XmlValidationRuleState state = (XmlValidationRuleState) getState();
      
      /*
       * For calls matching the validation model, check the CorrectValue constraint:
       * the affected object is tracked if a parameter constraint is broken, untracked otherwise.
       */
      if ( validateDescriptor != null) {                 
        // If the affected element is not an lvalue, or it has no region, the method returns here,
        // so the creation checks below are skipped for this call as well.
        ISimpleExpression expression = 
        		UAffectedElement.getSingleAffectedElement( validateDescriptor, call, state );    
        if ( !(expression instanceof ILValue)) return;
        ILValue lValue = ((ILValue)expression);
        Region region = USimulationState.getRegion( getSimulationContext(), lValue);

        if ( region == null )
          return;

        // A broken constraint marks the object as unvalidated; with no correct-value descriptor or
        // no broken parameter, the region is removed, so the call counts as enabling validation.
        if ( correctValueDescriptor instanceof CorrectValueMethodDescriptor &&
            isParamConstraintBroken( (CorrectValueMethodDescriptor) correctValueDescriptor, methodExit ) ) {
          state.getDefaultTrackedSet().add( region );
        } else {
          state.getDefaultTrackedSet().remove( region );
        }
      }

      if ( methodNewSaxParserDescriptor != null  ) {
        // A new parser is considered only when the target method is a constructor or the call's
        // target object is already tracked.
        if ( !(UFlags.isConstructor( targetMethod.getFlags() ) || isThisRegionInTrackedSet( (MethodCallPathElement)element ) ) ) {
          return;
        }

        // A missing correct-value descriptor does not stop tracking; only a fitting descriptor
        // whose parameters are all within their constraints does.
        if ( correctValueDescriptor instanceof CorrectValueMethodDescriptor &&
            !isParamConstraintBroken( (CorrectValueMethodDescriptor) correctValueDescriptor, methodExit ) ) {
          return;
        }
  /*
   *  A new parser is created by a constructor or from a tracked object,
   *  and no correct value is passed to its parameters.
   */
        addToTracked(methodNewSaxParserDescriptor, call);
      }

      // Factory-created objects are tracked with no further condition.
      if ( methodNewSaxFactoryDescriptor != null ) {
  /*
   * Objects created through a newInstance() factory method are tracked,
   * e.g.:
   *              1) SAXParser parser = SAXParserFactory.newInstance().newSAXParser()
   *              2) DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
   */
        addToTracked(methodNewSaxFactoryDescriptor, call);
      }
      
      // A reader is tracked only when the object it is obtained from is tracked.
      if (   methodNewXmlReaderDescriptor != null
  		     && isThisRegionInTrackedSet( (MethodCallPathElement)element ) ) {
  		   /*
  		    * an XML reader created from a tracked object is tracked as well
  		    */ 
      	 addToTracked(methodNewXmlReaderDescriptor, call); 
      }
     
    }
    
    /**
     * Records the creation point before adding the region, so a later violation on this variable
     * can list it.
     */
    private void addToTracked(IMethodDescriptor descritpor, IMethodCall call) {
    	XmlValidationRuleState state = (XmlValidationRuleState) getState();
    	ISimpleExpression expression = UAffectedElement.getSingleAffectedElement( descritpor, call, state);
    	if (expression instanceof ILValue) {
    	    ILValue lValue = ((ILValue)expression);
  	    	Region region = USimulationState.getRegion( getSimulationContext(),lValue);
  	    	// The current element number is joined with the points already recorded for the call's
  	    	// target. For example, a factory made at element 3 whose parser is made at element 7
  	    	// gives the parser the set {7, 3}.
  	    	state.setImportantPoints( lValue, call.getTargetObject(), getPath().getLastElementPointer() );
  	    	getState().getDefaultTrackedSet().add(region);
  	    }
    }

    /**
     * Yields false when the target is not an lvalue, which includes a null target object.
     */
    private boolean isThisRegionInTrackedSet( MethodCallPathElement methodCallPathElement ) {
      ITyped iTyped = methodCallPathElement.getMethodCall().getTargetObject();
      return iTyped instanceof ILValue && UTracked.containsTracked( (ILValue)iTyped, getState() );
    }
  }

  private class XmlValidationRuleState extends RuleState {
    /**
     * Keys are expression objects in a HashMap, so lookups depend on the equals and hashCode of
     * ITyped.
     */
    private HashMap<ITyped, Set<Integer>> _variableInitializerLocations = new HashMap<>();
    private ITyped _violatedVariable = null;

    private XmlValidationRuleState( FlowPath path, ITrackedSetFactory trackedSetFactory ) {
      super( path, trackedSetFactory );
    }

    @Override
    public IDeepCloneable deepClone( IdentityHashMap clones ) throws CloneNotSupportedException {
      // The map is first copied shallowly, and UDeepCloning.copyValues then fills the clone's
      // values through the shared clones identity map.
      XmlValidationRuleState clone = (XmlValidationRuleState) super.deepClone( clones );
      clone._variableInitializerLocations = (HashMap) _variableInitializerLocations.clone();
      UDeepCloning.copyValues( clones, _variableInitializerLocations, clone._variableInitializerLocations );
      return clone;
    }

    /**
     * Returns null when no points were ever recorded for the violated variable, or when no
     * violated variable has been set.
     */
    private Set<Integer> getViolationImportantPoints() {
      return _variableInitializerLocations.get( _violatedVariable );
    }

    private void setViolatedVariable( ITyped variable ) {
      _violatedVariable = variable;
    }

    /**
     * Replaces any earlier set for definedVariable instead of merging with it, so re-creating a
     * variable keeps only its newest chain of points.
     */
    private void setImportantPoints( ITyped definedVariable, ITyped targetVariable, IFlowPathElementPointer element ) {
      Set<Integer> elements = new HashSet<>();
      elements.add( element.getElementNumber() );
      if ( targetVariable != null && _variableInitializerLocations.containsKey( targetVariable ) ) {
        elements.addAll( _variableInitializerLocations.get( targetVariable ) );
      }
      _variableInitializerLocations.put( definedVariable, elements );
    }

  }

  @Override
  public IPresentationProvider getPresentationProvider( IViolation violation ) {
    // Only violations of the base traversal type carry important points; for any other violation
    // type, null is passed to the provider.
    Set<Integer> importantPoints = violation instanceof TraverseAllPathsBeginWithMethodLeaderViolation ? violation
        .getImportantPoints() : null;
    return new PredefinedPresentationProvider( violation, importantPoints, null );
  }

}
