/*
 * Tracks temporary files or paths created on each simulated flow path and reports any whose
 * recorded values are no longer held by a tracked region while no delete has cleared them. At each
 * method exit, postSimulation starts a tracked set for each region of a value returned by a
 * matched creation call. It then extends sets through path-to-file conversions, clears sets
 * touched by a matched delete call, and reports qualifying sets. preSimulation clears a set when a
 * matched stream call receives its file together with an option equal to the DELETE_ON_CLOSE
 * global. RemoveTempFilesRuleState keeps per-index values, labels and omitted-element counts
 * alongside the inherited tracked-set list, and copies them when a path is cloned.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.ArrayRegion;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.ISimpleLValueRegionVisitor;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationState;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.USimulationStateReading;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleLValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.GlobalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.ViolationDetector;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.presentation.UExpressionDumper;
import com.ellelia.xtest.flowanalysis.rules.util.UAffectedElement;
import com.ellelia.xtest.language.api.models.IMethodDescriptor;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemoveTempFilesRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  /**
   * Name of the global variable whose value, when it appears in a stream call's option array,
   * marks the file argument as deleted on close.
   */
  private static final String DELETE_ON_CLOSE_STRING = "DELETE_ON_CLOSE";

  private final IMethodCallMatcher<ModelMethodDescriptor> createTmpPathAndFilesMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> fileFromPathThisValueMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> fileFromPathReturnedValueMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> deleteTmpFileAndPathMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> streamMatcher;

  /**
   * Model built from the rule's XML streams; each of the five matchers asks it for one modeler by
   * aspect id.
   */
  IModelersBuilder<ModelMethodDescriptor> builder;

  protected RemoveTempFilesRuleEnforcer( ParameterizableMap parameters, IRuleDescriptor descriptor,
      InputStream[] modelUrls ) {
    super( parameters, descriptor );

    // Each interpreter pairs a model aspect with a name used when reading the model streams; the
    // same aspect ids later pick the modelers.
    IModelInterpreter[] aModelInterpreters = new IModelInterpreter[] {
        new SimpleModelAspectInterpreter( ModelAspectId.CREATE_TEMP_PATH_AND_FILE_MODEL,
            "returned_temp_file_or_path" ),
        new SimpleModelAspectInterpreter( ModelAspectId.DELETE_TEMP_PATH_AND_FILE_MODEL, "delete_temp_file_or_path" ),
        new SimpleModelAspectInterpreter( ModelAspectId.NEW_STREAM_MODEL, "file_stream" ),
        new SimpleModelAspectInterpreter( ModelAspectId.PATH_TO_FILE_THIS_MODEL, "path_to_file_this" ),
        new SimpleModelAspectInterpreter( ModelAspectId.PATH_TO_FILE_RETURNED_MODEL, "path_to_file_returned" ) };

    // Must run before the matchers below, since each of them is built from a modeler of this
    // builder.
    builder = UModels.buildModel( modelUrls, aModelInterpreters );

    createTmpPathAndFilesMatcher = new MethodCallMatcher<ModelMethodDescriptor>(
        builder.getModeler( ModelAspectId.CREATE_TEMP_PATH_AND_FILE_MODEL ) );
    deleteTmpFileAndPathMatcher = new MethodCallMatcher<>( builder.getModeler( ModelAspectId.DELETE_TEMP_PATH_AND_FILE_MODEL ) );
    streamMatcher = new MethodCallMatcher<ModelMethodDescriptor>( builder.getModeler( ModelAspectId.NEW_STREAM_MODEL ) );
    fileFromPathThisValueMatcher = new MethodCallMatcher<ModelMethodDescriptor>(
        builder.getModeler( ModelAspectId.PATH_TO_FILE_THIS_MODEL ) );
    fileFromPathReturnedValueMatcher = new MethodCallMatcher<ModelMethodDescriptor>(
        builder.getModeler( ModelAspectId.PATH_TO_FILE_RETURNED_MODEL ) );
  }

  @Override
  protected ViolationDetector createViolationDetector( RuleState state ) {
    return new RemoveTempFilesViolationDetector( state );
  }

  @Override
  protected RuleState createRuleState( FlowPath startingPath, ITrackedSetFactory trackedSetFactory ) {
    return new RemoveTempFilesRuleState( startingPath, trackedSetFactory );
  }

  private final class RemoveTempFilesViolationDetector
      extends TraverseAllPathsBeginWithMethodLeaderViolationDetector {

    protected RemoveTempFilesViolationDetector( RuleState ruleState ) {
      super( ruleState );
    }

    @Override
    public boolean preSimulation( IPathElement element ) {
      // optimization - exclude not MethodExit element
      if( !( element instanceof MethodExit ) ) {
        // Elements other than method exits pass straight to the base handling.
        return super.preSimulation( element );
      }

      MethodExit methodExit = (MethodExit)element;

      // For a matched stream call, parameter 0 is taken as the file and every later parameter is
      // checked for an array of open options.
      if( streamMatcher.match(
          methodExit.getMethodCall(), methodExit.getTargetMethod(), getState().getSimulationState() ) ) {

        ISimpleExpression[] simpleExpressions = methodExit.getMethodCall().getParameters();
        ISimpleExpression iSimpleExpressFile = simpleExpressions[ 0 ];

        // Starts at 1 because index 0 is the file argument, so a call with a single parameter
        // clears nothing.
        for( int i = 1; i < simpleExpressions.length; i++ ) {
          ISimpleExpression iSimpleExpression = simpleExpressions[ i ];
          PathSimulationState pathSimulationState = getState().getSimulationState();

          if( ( iSimpleExpression instanceof ILValue ) && ( iSimpleExpressFile instanceof ILValue ) ) {

            // The file's region is read from the path's simulation state, while the option array
            // is resolved through the simulation context.
            Region regFile = USimulationStateReading.getRegion( getPath().getSimulationState(),
                (ILValue)iSimpleExpressFile );

            ArrayRegion arrayRegion = USimulationState
                .getArrayReferenceTarget( getSimulationContext(), (ILValue)iSimpleExpression );

            // Null when the argument does not resolve to an array region, in which case this
            // parameter is ignored.
            if( arrayRegion != null ) {
              for( Region optionRegion : arrayRegion.getSubRegions() ) {
                Value optionValue = USimulationState.getRegionValue( getSimulationContext(), optionRegion );

                // All globals are visited once per option element, so a DELETE_ON_CLOSE match can
                // come from any element of the array.
                pathSimulationState.getEnvironment().globals().visitSimpleLValueRegionPairs(
                    new Visitor( optionValue, regFile ) );
              }
            }
          }
        }
      }

      return super.preSimulation( element );
    }

    /**
     * Compares the DELETE_ON_CLOSE global's current value with one option value. For options
     * {READ, DELETE_ON_CLOSE}, the second element equals the global's value, so every set
     * containing the file region is cleared and will not be reported.
     */
    private class Visitor implements ISimpleLValueRegionVisitor {
      private final Value _optionValue;
      private final Region _regFile;

      private Visitor( Value optionValue, Region regFile ) {
        _optionValue = optionValue;
        _regFile = regFile;
      }

      @Override
      public void visit( ISimpleLValue variable, Region region ) {
        if( variable instanceof GlobalVariable ) {
          GlobalVariable globalVariable = (GlobalVariable)variable;
          if( DELETE_ON_CLOSE_STRING.equals( globalVariable.getName() ) ) {
            Value value = USimulationState.getRegionValue( getSimulationContext(), region );
            if( value.equals( _optionValue ) ) {
              // Starts at -1 and is incremented before use, so it equals the position of
              // trackedSet in the list.
              int index = -1;
              for( TrackedSet trackedSet : getState().getTrackedSetsArrayList() ) {
                index++;
                if( trackedSet.contains( _regFile ) ) {
                  ( (RemoveTempFilesRuleState)getState() ).clearTrackedSet( index );
                }
              }
            }
          }
        }
      }
    }

    @Override
    public void postSimulation( IPathElement element ) {
      RemoveTempFilesRuleState ruleState = (RemoveTempFilesRuleState)getState();
      if( element instanceof MethodExit ) {
        MethodExit methodExit = (MethodExit)element;
        // Only exits that throw no types create tracked files; a creation that throws yields no
        // file to track.
        if( methodExit.getThrownTypes().length == 0 ) {
          // find createFile
          List<ISimpleExpression> fileObjects = UAffectedElement.getAffectedElements(
              createTmpPathAndFilesMatcher
                  .getAssociatedObject(
                      methodExit.getMethodCall(), methodExit.getTargetMethod(),
                      getPath().getSimulationState() ),
              methodExit.getMethodCall(),
              getState() );
          if( fileObjects.size() > 0 ) {
            // The first affected expression's text labels every set started here; each region gets
            // its own set through addTracked.
            String sPresentation = UExpressionDumper.getPresentationForExpression( getPath(), fileObjects.get( 0 ) );

            for( Region region : UAffectedElement.getRegions( fileObjects, getState() ) ) {
              ruleState.addTracked( region, sPresentation );
            }
          }

        }

        List<ISimpleExpression> pathToFileThisObjects = UAffectedElement.getAffectedElements(
            fileFromPathThisValueMatcher
                .getAssociatedObject(
                    methodExit.getMethodCall(), methodExit.getTargetMethod(), getPath().getSimulationState() ),
            methodExit.getMethodCall(), getState() );

        List<ISimpleExpression> pathToFileReturnedObjects = UAffectedElement.getAffectedElements(
            fileFromPathReturnedValueMatcher
                .getAssociatedObject(
                    methodExit.getMethodCall(), methodExit.getTargetMethod(), getPath().getSimulationState() ),
            methodExit.getMethodCall(), getState() );

        // For every set holding the region of a converted object, each returned object's region
        // joins that set. A File derived from a tracked Path then counts as the same file, and its
        // value is added to the set's recorded values.
        for( int i = 0; i < getState().getTrackedSetsArrayList().size(); i++ ) {
          for( ISimpleExpression iSimpleThis : pathToFileThisObjects ) {
            for( ISimpleExpression iSimpleReturned : pathToFileReturnedObjects ) {
              if( getState().getTrackedSetsArrayList().get( i )
                  .contains( UAffectedElement.getRegion( iSimpleThis, getState() ) ) ) {
                ruleState.addTracked( UAffectedElement.getRegion( iSimpleReturned, getState() ), i );
              }
            }
          }
        }

        List<ISimpleExpression> deleteTmpPathsObjects = UAffectedElement.getAffectedElements(
            deleteTmpFileAndPathMatcher
                .getAssociatedObject(
                    methodExit.getMethodCall(), methodExit.getTargetMethod(), getPath().getSimulationState() ),
            methodExit.getMethodCall(),
            getState() );
        // find delete calls
        int index = -1;
        // A set that contains any region of the deleted object is emptied of regions and values,
        // so getIndexIfShouldViolate skips it afterwards.
        for( TrackedSet trackedSet : getState().getTrackedSetsArrayList() ) {
          index++;
          for( Region region : UAffectedElement.getRegions( deleteTmpPathsObjects, getState() ) ) {
            if( trackedSet.contains( region ) ) {
              ruleState.clearTrackedSet( index );
            }
          }
        }
      }

      // Reports one violation for each set that qualifies at this element.
      Integer index;
      // Each qualifying set is cleared before its index is returned, so the loop ends and every
      // set is reported at most once.
      while( ( index = ruleState.getIndexIfShouldViolate() ) != null ) {
        String sRepresentation = ruleState._trackedRegionRepresentation.get( index );
        int noOfOmittedElements = ruleState._noOfOmittedElements.get( index ).intValue();

        // Only the first error pattern is used, with the set's label as its single argument.
        String sMessage = UFormat.format( getDescriptor().getErrorMessagePatterns()[ 0 ],
            new Object[] { sRepresentation } );

        violateAndContinueFlow( sMessage, noOfOmittedElements );
      }

      // The base handling runs after this element's violations are reported.
      super.postSimulation( element );
    }

  }

  /**
   * Keeps per-set data in parallel with the inherited tracked-set list; a set index selects its
   * values, label and omitted-element count.
   */
  class RemoveTempFilesRuleState extends RuleState {
    /**
     * Values the set's regions held when added; an empty set marks a set that was cleared, which
     * is never reported.
     */
    private Map<Integer, Set<Value>> _trackedRegionValues;
    /**
     * Appended once per new set, so list positions match set indices.
     */
    private List<String> _trackedRegionRepresentation;
    private List<Integer> _noOfOmittedElements;
    /**
     * Index of the next set to start; it also bounds the scan in getIndexIfShouldViolate.
     */
    int _trackedSetIndex;

    public RemoveTempFilesRuleState( FlowPath path, ITrackedSetFactory trackedSetFactory ) {
      super( path, trackedSetFactory );
      _trackedRegionValues = new HashMap<Integer, Set<Value>>();
      _trackedRegionRepresentation = new ArrayList<String>();
      _noOfOmittedElements = new ArrayList<Integer>();
      _trackedSetIndex = 0;
    }

    /**
     * Does nothing and uses no index when the region has no value. Otherwise it reuses an existing
     * set at _trackedSetIndex or appends a new one. With two sets already started, the region goes
     * into set 2 with values {v}, its label at position 2 and its count taken from the path size.
     */
    private void addTracked( Region region, String sRepresentation ) {
      Value value = USimulationStateReading.getRegionValue( getPath().getSimulationState(), region );

      if( value != null ) {
        List<TrackedSet> trackedSets = getTrackedSetsArrayList();

        if( trackedSets.size() == _trackedSetIndex ) {
          addNewTrackedSet();
        }

        trackedSets.get( _trackedSetIndex ).add( region );

        Set<Value> values = new HashSet<Value>();
        values.add( value );
        _trackedRegionValues.put( _trackedSetIndex, values );

        _trackedRegionRepresentation.add( sRepresentation );
        // The path size minus one at this exit, for example 7 on an 8-element path, is later
        // passed as the number of omitted elements.
        _noOfOmittedElements.add( getPath().getSize() - 1 );

        _trackedSetIndex++;
      }
    }

    /**
     * Adds to a set already started; index must be below _trackedSetIndex so that a values entry
     * exists.
     */
    private void addTracked( Region region, int index ) {
      Value value = USimulationStateReading.getRegionValue( getPath().getSimulationState(), region );

      if( value != null ) {
        List<TrackedSet> trackedSets = getTrackedSetsArrayList();

        trackedSets.get( index ).add( region );

        Set<Value> values = _trackedRegionValues.get( index );
        values.add( value );
      }
    }

    /**
     * Label and omitted-count entries are kept, so the indices of the other sets stay aligned.
     */
    private void clearTrackedSet( int index ) {
      getTrackedSetsArrayList().get( index ).clear();
      Set<Value> values = _trackedRegionValues.get( index );
      if( values != null ){
        values.clear();
      }
    }

    /**
     * A set qualifies when none of its regions still holds a recorded value, meaning the created
     * file can no longer be reached. The first set that qualifies is cleared and its index is
     * returned.
     */
    private Integer getIndexIfShouldViolate() {
      for( int index = 0; index < _trackedSetIndex; index++ ) {
        Set<Value> values = _trackedRegionValues.get( index );
        // Cleared or deleted sets are skipped.
        if( values.isEmpty() ) {
          continue;
        }

        boolean bShouldViolateLocal = true;
        TrackedSet trackedSet = getTrackedSetsArrayList().get( index );
        // If any region still holds a recorded value, the file is still reachable. For set {r1}
        // with values {v1}, once r1 holds v2 nothing matches and the set qualifies.
        for( Region region : trackedSet ) {
          if( values.contains( USimulationStateReading.getRegionValue( getSimulationState(), region ) ) ) {
            bShouldViolateLocal = false;
          }
        }

        if( bShouldViolateLocal ) {
          clearTrackedSet( index );
          return index;
        }
      }
      return null;
    }

    @Override
    public IDeepCloneable deepClone( IdentityHashMap clones ) throws CloneNotSupportedException {
      RemoveTempFilesRuleState clone = (RemoveTempFilesRuleState)super.deepClone( clones );

      // The value map, the value sets and the lists are copied so branches of a path do not change
      // each other's tracking; the Value objects themselves are shared.
      clone._trackedRegionValues = new HashMap<Integer, Set<Value>>();
      for( Map.Entry<Integer, Set<Value>> entry : _trackedRegionValues.entrySet() ) {
        clone._trackedRegionValues.put( entry.getKey(), new HashSet<Value>( entry.getValue() ) );
      }

      clone._trackedRegionRepresentation = new ArrayList<>( _trackedRegionRepresentation );
      clone._noOfOmittedElements = new ArrayList<Integer>( _noOfOmittedElements );
      return clone;
    }

  }
}
