/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.cfg.element.BranchStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.ISimpleAssignment;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.ReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.flowanalysis.rules.TrackedSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the tracked values that an element reads: the places it reads (the operands of an
 * assignment's expression, the target object and parameters of a call entered, the value of a
 * branch or return, the object a field is read from), each with the number of the tracked set
 * that holds its region.
 */
public final class MultipleValueUsageDetector {

  private MultipleValueUsageDetector() {
  }

  public static Map<ILValue, Integer> getUsedValues( IPathElement element, RuleState state ) {
    List<ISimpleExpression> read = new ArrayList<ISimpleExpression>();
    if( element instanceof ISimpleAssignment ) {
      addRead( read, ( (ISimpleAssignment)element ).getDefiningExpression() );
      ILValue defined = ( (ISimpleAssignment)element ).getDefinedVariable();
      if( defined instanceof FieldAccess ) {
        addRead( read, ( (FieldAccess)defined ).getParent() );
      }
    } else if( element instanceof MethodEntering ) {
      MethodEntering entering = (MethodEntering)element;
      addRead( read, entering.getMethodCall().getTargetObject() );
      for( ISimpleExpression parameter : entering.getMethodCall().getParameters() ) {
        addRead( read, parameter );
      }
    } else if( element instanceof BranchStatement ) {
      addRead( read, ( (BranchStatement)element ).getControlValue() );
    } else if( element instanceof ReturnStatement ) {
      addRead( read, ( (ReturnStatement)element ).getReturnedValue() );
    }
    Map<ILValue, Integer> used = new LinkedHashMap<ILValue, Integer>();
    List<TrackedSet> sets = state.getTrackedSetsArrayList();
    for( ISimpleExpression expression : read ) {
      if( !( expression instanceof ILValue ) || used.containsKey( expression ) ) {
        continue;
      }
      Region region = UAffectedElement.getRegion( expression, state );
      for( int i = 0; i < sets.size(); i++ ) {
        if( sets.get( i ).contains( region ) ) {
          used.put( (ILValue)expression, Integer.valueOf( i ) );
          break;
        }
      }
    }
    return used;
  }

  private static void addRead( List<ISimpleExpression> read, IExpression expression ) {
    if( expression == null ) {
      return;
    }
    for( ISimpleExpression value : expression.getValues() ) {
      if( value != null ) {
        read.add( value );
        if( value instanceof FieldAccess ) {
          addRead( read, ( (FieldAccess)value ).getParent() );
        }
      }
    }
  }
}
