/*
 * Enforces the canonical-path rule on top of the traversal inherited from
 * TraverseAllPathsBeginWithMethodLeaderRuleEnforcer, flagging values that reach a validating
 * method after being derived from an absolute rather than a canonical path. The constructor builds
 * six method-call matchers from the path models, plus a validating-methods matcher from a
 * tainted-data bundle. Each detector keeps two extra tracked sets: index 2 holds regions matched
 * by the get_canonical_file model, and index 1 holds regions matched by get_absolute_file. At
 * every method exit it updates these sets, records derived path values with addTracked, and
 * reports when a validated value is found in the default tracked set.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.common.matchers.FalseMatcher;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.checker.rule.ParameterizableCustomTaintedDataRule;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.presentation.UExpressionDumper;
import com.ellelia.xtest.flowanalysis.rules.security.CompositeTaintedDataModelFactory;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

import java.io.InputStream;
import java.util.List;

public class CanonicalizePathRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer{
  
  /**
   * Matchers built from the six path models in the constructor; each yields the expressions a
   * matching call affects, which postSimulation turns into regions.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> getAbsolutePathThisValueMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> getAbsolutePathReturnedValueMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> getAbsoluteFileMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> getCanonicalFileMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> getPathThisValueMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> getPathReturnedValueMatcher;
  /**
   * Taken from the tainted-data bundle; its matches are the calls whose affected values are
   * checked against the default tracked set.
   */
  private final IMethodCallMatcher<ModelMethodDescriptor> _validatingMethodsMatcher;
  
  protected CanonicalizePathRuleEnforcer( ParameterizableMap parameters,
    IRuleDescriptor descriptor, InputStream[] modelUrls ){
    super( parameters, descriptor );
    // Each interpreter ties a model aspect id to the string name used in the models; all six ids
    // are then used to fetch modelers from the builder.
    final IModelInterpreter[] aModelInterpreters = new IModelInterpreter[] {
      new SimpleModelAspectInterpreter( ModelAspectId.GET_PATH_THIS_MODEL, "get_path_this" ),//$NON-NLS-1$ 
      new SimpleModelAspectInterpreter( ModelAspectId.GET_PATH_RETURNED_VALUE_MODEL, "get_path_returned_value" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.GET_ABSOLUT_PATH_THIS_MODEL , "get_absolute_path_this"  ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.GET_ABSOLUT_PATH_RETURNED_VALUE_MODEL, "get_absolute_path_returned_value" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.GET_ABSOLUT_FILE_MODEL, "get_absolute_file" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.GET_CANONICAL_FILE_MODEL, "get_canonical_file" ), //$NON-NLS-1$
      };
      // One builder over the given model streams serves all six matchers below.
      final IModelersBuilder<ModelMethodDescriptor> builder = UModels.buildModel( modelUrls, aModelInterpreters );
      getPathThisValueMatcher = new MethodCallMatcher( builder.getModeler( ModelAspectId.GET_PATH_THIS_MODEL ) );
      getPathReturnedValueMatcher= new MethodCallMatcher( builder.getModeler( ModelAspectId.GET_PATH_RETURNED_VALUE_MODEL ) );
      getAbsolutePathThisValueMatcher = new MethodCallMatcher( builder.getModeler(ModelAspectId.GET_ABSOLUT_PATH_THIS_MODEL ) );
      getAbsolutePathReturnedValueMatcher= new MethodCallMatcher( builder.getModeler(ModelAspectId.GET_ABSOLUT_PATH_RETURNED_VALUE_MODEL ) );
      getAbsoluteFileMatcher = new MethodCallMatcher( builder.getModeler( ModelAspectId.GET_ABSOLUT_FILE_MODEL ) );
      getCanonicalFileMatcher = new MethodCallMatcher( builder.getModeler(ModelAspectId.GET_CANONICAL_FILE_MODEL ) );

      // Legacy-message mode is looked up per rule id in the global properties and is only passed
      // on to the bundle.
      boolean bLegacyMessage =  FAGlobalProperties.INSTANCE.isLegacyMessagesForRuleEnabled(descriptor.getRuleDescription().getRuleId()); 
      // The bundle combines the custom tainted-data factory with the model-based one; only its
      // validation-methods matcher is kept.
      final TaintedDataMatchersBundle matchersBundle = new TaintedDataMatchersBundle( parameters,
        new CompositeTaintedDataModelFactory( new AbstractTaintedDataModelFactory[]{
          ParameterizableCustomTaintedDataRule.getCustomFactory(),
          UModels.getTaintedDataModelFactory( FalseMatcher.INSTANCE ),
        } ),bLegacyMessage );
        _validatingMethodsMatcher = matchersBundle.getValidationMethodsMatcher();
  }
  
  @Override
  protected ViolationDetector createViolationDetector( RuleState state ){
    return new CanonicalizePathViolationDetector( state );
  }
  
  private final class CanonicalizePathViolationDetector extends TraverseAllPathsBeginWithMethodLeaderViolationDetector{

    protected CanonicalizePathViolationDetector( RuleState ruleState ){
      super( ruleState );
      // postSimulation reads tracked sets at indexes 1 and 2, so both additions must stay, in this
      // order.
      getState().addNewTrackedSet(); 
      getState().addNewTrackedSet();
    }
    
    @Override
    public void postSimulation( IPathElement element ){
          
      // Only method exits are examined; every other element goes straight to the superclass step
      // at the end.
      if(element instanceof MethodExit){
        final MethodExit methodExit = (MethodExit)element;
        
        final List<ISimpleExpression> canonicalFiles = 
          UAffectedElement.getAffectedElements( getCanonicalFileMatcher.getAssociatedObject(
            methodExit.getMethodCall(), methodExit.getTargetMethod(), getPath().getSimulationState()),
            methodExit.getMethodCall(), getState() );
        // A variable on which get_canonical_file was called is regarded as checked
        for (Region region : UAffectedElement.getRegions(canonicalFiles, getState()))
        {
          // Canonical regions are stored before the absolute-path check below, so a canonical
          // match at the same exit already counts when that check runs.
          getState().getTrackedSetsArrayList().get(2).add(region);
        }

        final List<ISimpleExpression> absolutePathThisValues = 
          UAffectedElement.getAffectedElements( getAbsolutePathThisValueMatcher.getAssociatedObject(
            methodExit.getMethodCall(),methodExit.getTargetMethod(), getPath().getSimulationState() ), 
            methodExit.getMethodCall() , getState());
         
        final List<ISimpleExpression> absolutePathReturnedValues = 
          UAffectedElement.getAffectedElements( getAbsolutePathReturnedValueMatcher.getAssociatedObject(
            methodExit.getMethodCall(),methodExit.getTargetMethod(), getPath().getSimulationState()), 
            methodExit.getMethodCall() , getState() );
        
        // For each this-value of a get_absolute_path call that is not in the canonical set, every
        // region of that call's returned value is tracked. Example: an absolute path taken on file
        // region A that was never canonicalised tracks the returned string; if A was canonicalised
        // earlier on the path, nothing is tracked.
        TrackedSet canonicalFilesTrackedSet = getState().getTrackedSetsArrayList().get(2);
        for (Region region : UAffectedElement.getRegions(absolutePathThisValues, getState()))
        {
          if(!canonicalFilesTrackedSet.contains(region)){
            for (Region regionifExists : UAffectedElement.getRegions(absolutePathReturnedValues, getState())){
               addTracked(regionifExists);
            }
          }
        }
        
        final List<ISimpleExpression> absolutFiles = 
          UAffectedElement.getAffectedElements( getAbsoluteFileMatcher.getAssociatedObject(
              methodExit.getMethodCall(), methodExit.getTargetMethod(), getPath().getSimulationState()),
              methodExit.getMethodCall(), getState() );
        
        // Regions from get_absolute_file go into set 1, which the get_path check below consults.
        for (Region region : UAffectedElement.getRegions(absolutFiles, getState()))
        {
          getState().getTrackedSetsArrayList().get(1).add(region);
        }
        
        final List<ISimpleExpression> pathThisValues = 
          UAffectedElement.getAffectedElements( getPathThisValueMatcher.getAssociatedObject(
            methodExit.getMethodCall(), methodExit.getTargetMethod(), getPath().getSimulationState() ),
            methodExit.getMethodCall(), getState() );
        
        final List<ISimpleExpression> pathReturnedValues = 
          UAffectedElement.getAffectedElements( getPathReturnedValueMatcher.getAssociatedObject(
            methodExit.getMethodCall(),methodExit.getTargetMethod(), getPath().getSimulationState() ), 
            methodExit.getMethodCall()  , getState() );
        
        // Unlike the absolute-path case, membership is required here: get_path on a region in set
        // 1 tracks the returned value. Example: file A from get_absolute_file lands in set 1, a
        // later get_path on A tracks its result, and a validating call on that result is then
        // reported.
        TrackedSet tranckingSet = getState().getTrackedSetsArrayList().get(1);
        for (Region region : UAffectedElement.getRegions(pathThisValues, getState()))
        {
          if(tranckingSet.contains(region)){
            for (Region regionReturnedValue : UAffectedElement.getRegions(pathReturnedValues, getState())){
               addTracked(regionReturnedValue);
            }
          }
        }

        final List<ISimpleExpression> validatedValues = 
          UAffectedElement.getAffectedElements( _validatingMethodsMatcher.getAssociatedObject(
            methodExit.getMethodCall(), methodExit.getTargetMethod(), getPath().getSimulationState() ),
            methodExit.getMethodCall(), getState() );
        final TrackedSet trackedSet = getState().getDefaultTrackedSet();
        // Every validated value whose region is in the default tracked set yields one violation,
        // formatted with error pattern 0 and that value's printed form; the flow continues, so
        // later violations on the same path are still found.
        for( int i = 0; i < validatedValues.size(); i++ ) {
          final Region region = UAffectedElement.getRegion(validatedValues.get(i), getState());
          if( trackedSet.contains( region ) ) {
            String sPresentation = UExpressionDumper.getPresentationForExpression(getPath(), validatedValues.get(i));
            violateAndContinueFlow(UFormat.format(getDescriptor().getErrorMessagePatterns()[0], new Object[] { sPresentation }));
          }
        }
      }
      // Called for all elements, after the rule's own checks at a method exit.
      super.postSimulation(element);
   } 
 }
  
}
