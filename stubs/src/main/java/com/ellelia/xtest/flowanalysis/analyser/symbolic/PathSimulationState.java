/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import com.ellelia.xtest.common.clone.IDeepCloneable;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.GlobalVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;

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

  public Region getRegionOf( Value value ) {
    Region region = _regions.get( value );
    if( region == null ) {
      region = new Region( String.valueOf( value ) );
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

  public Environment getEnvironment() {
    return new Environment();
  }

  @Override
  @SuppressWarnings( "rawtypes" )
  public IDeepCloneable deepClone( IdentityHashMap clones ) {
    PathSimulationState clone = new PathSimulationState();
    clone._places = new LinkedHashMap<ILValue, Value>( _places );
    clone._regions = new IdentityHashMap<Value, Region>( _regions );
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
