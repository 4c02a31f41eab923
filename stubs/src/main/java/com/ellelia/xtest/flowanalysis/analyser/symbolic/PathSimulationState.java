/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.Constant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.GlobalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.UnknownValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The simulated memory of one path: the value each place (variable, temporary, field) holds, and
 * the region of each value, the cell of the object or datum it stands for. Copying a value from
 * place to place keeps its region, so all places holding it reach the same region. A region holds
 * its value while some place still holds the value. A copy of the state shares the regions and
 * values and has its own maps.
 */
public class PathSimulationState implements IDeepCloneable {

  private Map<ILValue, Value> _places = new LinkedHashMap<ILValue, Value>();
  private Map<Value, Region> _regions = new IdentityHashMap<Value, Region>();
  /** What the path assumes of values: the constant a value equals, the constants it differs from. */
  private Map<Value, Value> _equalities = new IdentityHashMap<Value, Value>();
  private Map<Value, List<Value>> _inequalities = new IdentityHashMap<Value, List<Value>>();
  /** The boolean values that are the negation of others. */
  private Map<Value, Value> _negations = new IdentityHashMap<Value, Value>();
  private boolean _bContradictory;

  /**
   * The value the place holds; a place first read holds a value of its own.
   */
  public Value getPlaceValue( ILValue place ) {
    Value value = _places.get( place );
    if( value == null ) {
      value = new SymbolicValue( String.valueOf( place ) );
      _places.put( place, value );
    }
    return value;
  }

  public void assign( ILValue place, Value value ) {
    _places.put( place, value );
  }

  /**
   * The region of the value the place holds.
   */
  public Region getRegion( ILValue place ) {
    return getRegionOf( getPlaceValue( place ) );
  }

  /**
   * The region of the value the place holds, or null when it holds none yet (none is made).
   */
  public Region getHeldRegion( ILValue place ) {
    Value value = _places.get( place );
    return value == null ? null : _regions.get( value );
  }

  public Region getRegionOf( Value value ) {
    Region region = _regions.get( value );
    if( region == null ) {
      region = new ScalarRegion( String.valueOf( value ) );
      _regions.put( value, region );
    }
    return region;
  }

  /**
   * The value of the region while a place holds it, else null.
   */
  public Value getValue( Region region ) {
    for( Value value : _places.values() ) {
      if( _regions.get( value ) == region ) {
        return value;
      }
    }
    return null;
  }

  /**
   * The method is left: the places local to it (variables, temporaries, parameters and fields of
   * objects they hold) are gone; fields of this and globals stay.
   */
  public void leaveMethod() {
    _places.keySet().removeIf( place -> !isLasting( place ) );
  }

  private static boolean isLasting( ILValue place ) {
    if( place instanceof GlobalVariable ) {
      return true;
    }
    if( place instanceof FieldAccess ) {
      ILValue parent = ( (FieldAccess)place ).getParent();
      return parent == null || parent instanceof ThisReference || isLasting( parent );
    }
    return false;
  }

  /**
   * The places that hold the region's value, in the comparator's order.
   */
  public List<ILValue> getReferringPlaces( Region region, Comparator<Object> comparator ) {
    List<ILValue> places = new ArrayList<ILValue>();
    for( Map.Entry<ILValue, Value> entry : _places.entrySet() ) {
      if( _regions.get( entry.getValue() ) == region ) {
        places.add( entry.getKey() );
      }
    }
    if( comparator != null ) {
      places.sort( comparator );
    }
    return places;
  }

  /**
   * This state itself: the state of the path's simulation context.
   */
  public PathSimulationState getSimulationState() {
    return this;
  }

  /**
   * The path goes on only where the unknown value differs from the constant.
   */
  public void assertNotEquality( PathSimulationState context, UnknownValue value, Value constant ) {
    List<Value> known = _inequalities.get( value );
    if( known == null ) {
      known = new ArrayList<Value>();
      _inequalities.put( value, known );
    }
    known.add( constant );
    _bContradictory |= contradicts( value );
  }

  /**
   * The path goes on only where the value equals the constant; false when the path already says
   * otherwise (it cannot be followed).
   */
  public boolean assumeEquality( Value value, Value constant ) {
    Value negated = _negations.get( value );
    if( negated != null && constant instanceof BooleanConstant ) {
      assumeEquality( negated, BooleanConstant.get( ( (BooleanConstant)constant ).getType(), !( (BooleanConstant)constant ).getValue() ) );
    }
    if( value instanceof Constant ) {
      _bContradictory |= !sameConstant( value, constant );
    } else if( !_equalities.containsKey( value ) ) {
      _equalities.put( value, constant );
      _bContradictory |= contradicts( value );
    } else {
      _bContradictory |= !sameConstant( _equalities.get( value ), constant );
    }
    return !_bContradictory;
  }

  /**
   * The boolean value is the negation of the other (what is assumed of it is assumed, negated, of
   * the other).
   */
  public void assumeNegation( Value value, Value negated ) {
    if( negated != null ) {
      _negations.put( value, negated );
    }
  }

  /**
   * Whether what the path assumes of its values cannot all hold.
   */
  public boolean isContradictory() {
    return _bContradictory;
  }

  private boolean contradicts( Value value ) {
    Value equal = value instanceof Constant ? value : _equalities.get( value );
    List<Value> different = _inequalities.get( value );
    if( equal == null || different == null ) {
      return false;
    }
    for( Value constant : different ) {
      if( sameConstant( equal, constant ) ) {
        return true;
      }
    }
    return false;
  }

  private static boolean sameConstant( Value first, Value second ) {
    if( first instanceof Constant && second instanceof Constant ) {
      return Objects.equals( ( (Constant)first ).getValueObject(), ( (Constant)second ).getValueObject() );
    }
    return first == second;
  }

  public Environment getEnvironment() {
    return new Environment();
  }

  @Override
  @SuppressWarnings( "rawtypes" )
  public IDeepCloneable deepClone( IdentityHashMap clones ) {
    PathSimulationState clone = new PathSimulationState();
    clone._places = new LinkedHashMap<ILValue, Value>( _places );
    clone._regions = new IdentityHashMap<Value, Region>( _regions );
    clone._equalities = new IdentityHashMap<Value, Value>( _equalities );
    clone._negations = new IdentityHashMap<Value, Value>( _negations );
    clone._inequalities = new IdentityHashMap<Value, List<Value>>();
    for( Map.Entry<Value, List<Value>> entry : _inequalities.entrySet() ) {
      clone._inequalities.put( entry.getKey(), new ArrayList<Value>( entry.getValue() ) );
    }
    clone._bContradictory = _bContradictory;
    return clone;
  }

  /**
   * The places of the simulated program by kind.
   */
  public final class Environment {

    public Globals globals() {
      return new Globals();
    }
  }

  /**
   * The global variables met on the path, with the regions of their values.
   */
  public final class Globals {

    public void visitSimpleLValueRegionPairs( ISimpleLValueRegionVisitor visitor ) {
      for( Map.Entry<ILValue, Value> entry : new LinkedHashMap<ILValue, Value>( _places ).entrySet() ) {
        if( entry.getKey() instanceof GlobalVariable ) {
          visitor.visit( (GlobalVariable)entry.getKey(), getRegionOf( entry.getValue() ) );
        }
      }
    }
  }
}
